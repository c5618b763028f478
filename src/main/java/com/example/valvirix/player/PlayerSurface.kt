package com.example.valvirix.player

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale

/**
 * One libVLC player for the composition it is remembered in, pointed at [url] (reopened in place
 * when the url changes) and released when it leaves.
 */
@Composable
fun rememberPlayer(url: String, autoplay: Boolean = true): Player {
    val player = remember { VlcjPlayer().apply { initialize() } }
    DisposableEffect(player) { onDispose { player.release() } }
    LaunchedEffect(player, url) { player.openUrl(url, autoplay) }
    return player
}

/** Draws the player's latest frame, fitted, cropped or stretched as its resize mode says. */
@Composable
fun PlayerSurface(player: Player, modifier: Modifier = Modifier) {
    val frame = (player as? VlcjPlayer)?.frame?.value
    val scale = when (player.state.value.resizeMode) {
        ResizeMode.FIT -> ContentScale.Fit
        ResizeMode.FILL -> ContentScale.Crop
        ResizeMode.STRETCH -> ContentScale.FillBounds
    }
    Box(modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        if (frame != null) Image(frame, contentDescription = null, Modifier.fillMaxSize(), contentScale = scale)
    }
}

package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Episode
import com.example.valvirix.domain.Title
import com.example.valvirix.ui.components.RemoteImage
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

// The still image of an episode, with a progress bar along its bottom edge
// when the episode has been partly watched.
@Composable
private fun EpisodeStill(t: Title, ep: Episode, epId: String, compact: Boolean) {
    // Both sizes are close to 16:9. The clip comes before the background and content so the
    // gradient, image and bar all get rounded corners, and the gradient shows while the image is
    // loading or missing.
    Box(
        Modifier.width(if (compact) 108.dp else 190.dp).height(if (compact) 61.dp else 107.dp)
            .clip(RoundedCornerShape(Radius.S))
            .background(Brush.linearGradient(listOf(Color(t.gradientTo), Color(t.gradientFrom))))
    ) {
        // Falls back to the title poster when the episode has no still.
        RemoteImage(ep.stillUrl ?: t.posterUrl, Modifier.fillMaxSize())
        val prog = Session.progressFraction(epId)
        // Declared after the image so it draws on top; the track appears only for positive
        // progress.
        if (prog > 0f) Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(4.dp).background(Color(0x33FFFFFF))) {
            // prog is a width fraction, expected in 0..1. For example, 0.25 on the 190dp still
            // fills 47.5dp.
            Box(Modifier.fillMaxHeight().fillMaxWidth(prog).background(Tokens.accent))
        }
    }
}

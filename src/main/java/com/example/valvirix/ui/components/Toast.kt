/*
 * Shows short, self-dismissing text messages drawn above the app. rememberToastHost hands callers
 * a host whose show() stores the text and bumps a counter, and a keyed effect clears the text 2.2
 * seconds after the latest call. The current text is copied into ToastHolder on each composition
 * of that function, and ToastLayer reads it there and fades a pill-shaped bubble in or out over
 * 180 ms.
 */
package com.example.valvirix.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type
import kotlinx.coroutines.delay

@Composable
fun rememberToastHost(): ToastHost {
    var message by remember { mutableStateOf<String?>(null) }
    // The counter makes a repeat of identical text still change the effect key; the message alone
    // would be unchanged and the timer would not restart.
    var token by remember { mutableIntStateOf(0) }
    // Remembered, so callers keep one host across recompositions while its show() writes the state
    // captured above.
    val host = remember {
        object : ToastHost {
            override fun show(m: String) {
                message = m
                token++
            }
        }
    }
    // Each show() bumps the token, restarting the auto-dismiss timer.
    LaunchedEffect(token) {
        // On first composition the key is 0 and the message is null, so no timer starts.
        if (message != null) {
            // Another show() within this wait cancels this coroutine, and the new one waits the
            // full 2,200 ms from the latest call.
            delay(2_200)
            message = null
        }
    }
    // Hand the message to the holder so ToastLayer can render it at the app root.
    ToastHolder.current = message
    return host
}

@Composable
fun ToastLayer(modifier: Modifier = Modifier) {
    val m = ToastHolder.current
    // Keeps the last shown text so the bubble still shows it while fading out.
    var last by remember { mutableStateOf<String?>(null) }
    // last is never reset to null, so the old text stays available for the fade-out.
    if (m != null) last = m
    val a by animateFloatAsState(
        targetValue = if (m != null) 1f else 0f,
        animationSpec = tween(180),
        label = "toast",
    )
    // Once alpha falls to 0.01 or below, nothing is drawn, so the hidden bubble takes no layout.
    if (a <= 0.01f) return
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        Box(
            modifier
                .padding(bottom = 96.dp)
                .graphicsLayer { alpha = a }
                .widthIn(max = 420.dp)
                .clip(RoundedCornerShape(Radius.pill))
                .background(Color(0xF20E1014))
                .border(1.dp, Tokens.line, RoundedCornerShape(Radius.pill))
                .padding(horizontal = 18.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                last ?: "",
                color = Tokens.text1,
                style = Type.caption,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.ui.theme.Tokens

@Composable
private fun autoAccentDotLambda0(
    selected: Boolean,
    scope: BoxScope,
    focused: Boolean,
) {
    Box(
        Modifier.fillMaxSize().clip(CircleShape).background(Tokens.bg3)
            .border(1.dp, Tokens.line, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text("A", color = Tokens.text2, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
    // Drawn after the dot so the selection ring sits on top of it.
    if (selected) Box(
        Modifier.fillMaxSize().border(3.dp, Tokens.white, CircleShape),
    )
}

@Composable
private fun customAccentDotLambda0(
    selected: Boolean,
    scope: BoxScope,
    focused: Boolean,
) {
    // Hue wheel preview: a full sweep around the color circle, closing back on red
    Box(
        Modifier.fillMaxSize().clip(CircleShape)
            .background(
                Brush.sweepGradient(
                    listOf(
                        Color.Red,
                        Color.Yellow,
                        Color.Green,
                        Color.Cyan,
                        Color.Blue,
                        Color.Magenta,
                        Color.Red,
                    ),
                ),
            ),
    )
    if (selected) Box(
        Modifier.fillMaxSize().border(3.dp, Tokens.white, CircleShape),
    )
}

private fun customAccentPanelHueStep(
    onPick: (h: Float, s: Float, v: Float) -> Unit,
    h: Float,
    s: Float,
    v: Float,
    dir: Int,
) {
    // Kotlin's % keeps the sign of the left operand, so adding 360 first stops a step below zero
    // from going negative. For example, h = 0 and dir = -1 gives (-15 + 360) % 360 = 345.
    onPick(((h + dir * 15f) + 360f) % 360f, s, v)
}

private fun customAccentPanelSatStep(
    onPick: (h: Float, s: Float, v: Float) -> Unit,
    h: Float,
    s: Float,
    v: Float,
    dir: Int,
) {
    // Saturation uses the full 0..1 range, so repeated steps stop at either end.
    onPick(h, (s + dir * 0.05f).coerceIn(0f, 1f), v)
}

private fun customAccentPanelValStep(
    onPick: (h: Float, s: Float, v: Float) -> Unit,
    h: Float,
    s: Float,
    v: Float,
    dir: Int,
) {
    // Brightness bottoms out at 0.2, not 0. For example, v = 0.2 and dir = -1 gives 0.15, which is
    // clamped back to 0.2.
    onPick(h, s, (v + dir * 0.05f).coerceIn(0.2f, 1f))
}

private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException {
    // The cast to T is erased and never checked, so thrown is rethrown unchanged. The return type
    // lets callers write `throw rethrow(e)`.
    throw thrown as T
}

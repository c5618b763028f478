package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

// The custom accent colour panel: a preview swatch with its hex
// value and three hue, saturation and brightness step rows.
@Composable
private fun CustomAccentPanel(hsv: Triple<Float, Float, Float>, onPick: (Float, Float, Float) -> Unit) {
    // Color.hsv expects hue in 0..360 and saturation and value in 0..1, so every value in hsv must
    // stay in those ranges.
    val (h, s, v) = hsv
    val preview = Color.hsv(h, s, v)
    Column(
        Modifier.fillMaxWidth()
            .padding(top = 14.dp)
            .clip(RoundedCornerShape(Radius.M))
            .background(Tokens.bg2)
            .border(1.dp, Tokens.line, RoundedCornerShape(Radius.M))
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Box(
                Modifier.size(44.dp).clip(CircleShape)
                    .background(preview).border(2.dp, Tokens.line, CircleShape),
            )
            Column {
                Text(tr("set_accent_custom"), color = Tokens.text2,
                    fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Text(colorToHex(preview), color = Tokens.white,
                    fontSize = 16.sp, fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace)
            }
        }
        // Hue slider
        val hueStep = remember(onPick, h, s, v) {
            { dir: Int -> customAccentHueStep(onPick, h, s, v, dir) }
        }
        // There are seven stops at 0, 60, … 360 degrees, and 360 is red again, so the bar ends on
        // the colour it starts with.
        val hueGradient = Brush.horizontalGradient(
            colors = (0..6).map { i -> Color.hsv(i * 60f, 1f, 1f) },
        )
        // The step lambdas are remembered on onPick, h, s and v, so a step always starts from the
        // current colour. Hue 180 gives fraction 0.5.
        HsvStepRow(
            label = tr("set_hue"), valueText = "${h.toInt()}°",
            fraction = h / 360f, brush = hueGradient, onStep = hueStep,
        )
        // Saturation slider
        val satStep = remember(onPick, h, s, v) {
            { dir: Int -> customAccentSatStep(onPick, h, s, v, dir) }
        }
        // Hue and value stay fixed here, so the bar shows only the colours a saturation change can
        // reach.
        val satGradient = Brush.horizontalGradient(
            colors = listOf(Color.hsv(h, 0f, v), Color.hsv(h, 1f, v)),
        )
        // toInt truncates, so s = 0.999 reads "99%".
        HsvStepRow(
            label = tr("set_saturation"), valueText = "${(s * 100).toInt()}%",
            fraction = s, brush = satGradient, onStep = satStep,
        )
        // Brightness slider (Value in HSV)
        val valueStep = remember(onPick, h, s, v) {
            { dir: Int -> customAccentValueStep(onPick, h, s, v, dir) }
        }
        val valGradient = Brush.horizontalGradient(
            colors = listOf(Color.hsv(h, s, 0.2f), Color.hsv(h, s, 1f)),
        )
        // The bar spans value 0.2..1 to match its gradient, so v = 0.6 gives fraction (0.6 − 0.2)
        // / 0.8 = 0.5.
        HsvStepRow(
            label = tr("set_brightness"), valueText = "${(v * 100).toInt()}%",
            fraction = (v - 0.2f) / 0.8f, brush = valGradient, onStep = valueStep,
        )
    }
}

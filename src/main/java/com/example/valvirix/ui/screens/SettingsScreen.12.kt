package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.ui.components.AppIconKind
import com.example.valvirix.ui.theme.Tokens

// A label, followed by a row with a decrement button, a bar filled up to the
// given fraction, an increment button and a value readout.
@Composable
private fun HsvStepRow(
    label: String,
    valueText: String,
    fraction: Float,
    brush: Brush,
    onStep: (Int) -> Unit,
) {
    Text(
        label,
        color = Tokens.text2,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = 14.dp, bottom = 6.dp),
    )
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The row only reports the step direction, -1 or +1; the caller changes the value and
        // passes back new text and fraction.
        StepBtn(AppIconKind.Minus) { onStep(-1) }
        Box(
            modifier = Modifier
                .weight(1f)
                .height(14.dp)
                .clip(RoundedCornerShape(7.dp))
                .background(brush)
                .border(1.dp, Tokens.line, RoundedCornerShape(7.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            // thumb marker
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction.coerceIn(0.02f, 1f))
                    .fillMaxHeight(),
                contentAlignment = Alignment.CenterEnd,
            ) {
                // The white marker sits at the right end of a box filled to the fraction, so its
                // right edge marks the value. The fraction is clamped to 0.02..1, keeping the
                // marker visible at zero and inside the track. Example: 0.5 on a 200dp track puts
                // the edge at 100dp.
                Box(
                    modifier = Modifier
                        .width(4.dp)
                        .fillMaxHeight()
                        .background(Tokens.white),
                )
            }
        }
        StepBtn(AppIconKind.Plus) { onStep(1) }
        // The fixed 52dp width keeps the weighted bar from resizing as the readout text changes
        // length.
        Text(
            valueText,
            color = Tokens.white,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.width(52.dp),
        )
    }
}

package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

@Composable
private fun Stat(value: String, label: String, modifier: Modifier) {
    // Modifier order matters here: clip comes before background so the fill takes the rounded
    // shape, the border reuses the same shape so the outline matches, and padding comes last so
    // the space sits inside the border.
    Column(
        modifier.clip(RoundedCornerShape(Radius.M)).background(Tokens.Bg2)
            .border(1.dp, Tokens.Line, RoundedCornerShape(Radius.M)).padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(value, color = Tokens.White, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Text(label, color = Tokens.Text3, fontSize = 11.sp, modifier = Modifier.padding(top = 3.dp))
    }
}

/**
 * The text is uppercased independent of locale. The top gap defaults to zero and the bottom gap of
 * 13.dp is fixed.
 */
@Composable
private fun GroupLabel(text: String, top: Dp = 0.dp) = Text(
    text.uppercase(),
    color = Tokens.Text3,
    style = Type.overline,
    modifier = Modifier.padding(top = top, bottom = 13.dp)
)

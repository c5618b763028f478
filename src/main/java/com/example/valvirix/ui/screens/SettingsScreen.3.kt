package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.valvirix.ui.components.AppIcon
import com.example.valvirix.ui.components.AppIconKind
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.StreameowMark
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

// Round, focusable colour swatch for picking an accent colour.
@Composable
private fun AccentDot(colorArgb: Long, selected: Boolean, onClick: () -> Unit) {
    // When selected, the white ring sits on the full 32dp edge. The padding after it shrinks the
    // clipped disc to 26dp (32 − 2×3), leaving a gap between ring and colour.
    FocusSurface(CircleShape, Modifier.size(32.dp), focusedScale = 1.15f, onClick = onClick) { f ->
        Box(
            Modifier.fillMaxSize()
                .then(
                    if (selected) Modifier.border(2.dp, Color.White, CircleShape).padding(3.dp)
                    else Modifier
                )
                .clip(CircleShape)
                .background(Color(colorArgb)),
        )
    }
}

// Square, focusable button showing a single icon.
@Composable
private fun StepBtn(icon: AppIconKind, onClick: () -> Unit) {
    FocusSurface(RoundedCornerShape(Radius.m), Modifier.size(46.dp), focusedScale = 1.08f, onClick = onClick) { f ->
        Box(
            Modifier.fillMaxSize()
                .then(
                    if (f) Modifier.background(Color.White)
                    else Modifier.border(1.dp, Tokens.hairStrong, RoundedCornerShape(Radius.m))
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The tint flips with focus so the icon stays readable on the white focused fill.
            AppIcon(icon, size = 18.dp, tint = if (f) Tokens.accentInk else Tokens.textPrimary)
        }
    }
}

// Rounded tile holding either the brand mark on the accent gradient or a tinted icon.
@Composable
private fun IconBox(icon: AppIconKind, tint: Color, brand: Boolean) {
    // Both branches build a Brush so one background call serves them. The plain tile uses two
    // equal stops, which gives a flat fill.
    val bg = if (brand) Brush.linearGradient(listOf(Tokens.accent, Tokens.accent2))
             else Brush.linearGradient(listOf(Color(0x0FFFFFFF), Color(0x0FFFFFFF)))
    Box(
        Modifier.size(40.dp).clip(RoundedCornerShape(Radius.s)).background(bg),
        contentAlignment = Alignment.Center,
    ) {
        // With brand set, the mark fills the whole 40dp tile, and icon and tint are ignored.
        if (brand) StreameowMark(Modifier.size(40.dp))
        else AppIcon(icon, size = 19.dp, tint = tint)
    }
}

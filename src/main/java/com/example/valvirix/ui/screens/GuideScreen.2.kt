package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.theme.AccentPurple
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Scrim
import com.example.valvirix.ui.theme.SurfaceHi
import com.example.valvirix.ui.theme.TextPrimary
import com.example.valvirix.ui.theme.TextSecondary

@Composable
private fun FilterChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // One shape is shared by the surface and the clip so that the focus outline and the fill
    // match.
    val shape = RoundedCornerShape(Radius.pill)
    FocusSurface(shape = shape, modifier = Modifier.height(34.dp), 1.05f,
        onClick = onClick) { focused ->
        val bg = when { focused -> AccentPurple; selected -> SurfaceHi; else -> Scrim }
        // Clip comes before background so the fill follows the rounded shape, and padding comes
        // after it so the fill also covers the side insets.
        Box(Modifier.clip(shape).background(bg)
            .padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center) {
            // A single line keeps long labels from growing past the fixed 34dp chip height.
            Text(label, style = MaterialTheme.typography.labelLarge,
                color = TextPrimary, maxLines = 1)
        }
    }
}

@Composable
private fun EmptyBox(text: String) {
    Box(Modifier.fillMaxWidth().height(96.dp),
        contentAlignment = Alignment.Center) {
        // Text uses this color unless the style sets its own.
        CompositionLocalProvider(LocalContentColor provides TextSecondary) {
            Text(text, style = MaterialTheme.typography.titleMedium)
        }
    }
}

// Converts a size to sp, scaled by the current font scale.
private fun Density.guideSp(value: Float) = (value * fontScale).sp

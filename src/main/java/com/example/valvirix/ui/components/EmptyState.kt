/*
 * Draws a centred empty-list message: a glyph in an accent-tinted disc, a title, and an optional
 * explanation, spaced 10dp apart.
 */
package com.example.valvirix.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.ui.theme.Tokens

/** A list's empty state: a glyph in a soft disc, a title and an optional explanation. */
@Composable
fun EmptyState(glyph: String, title: String, subtitle: String? = null, modifier: Modifier = Modifier) {
    // The caller's modifier comes first; the 40dp vertical and 24dp horizontal padding then
    // surround the content.
    Column(
        modifier.fillMaxWidth().padding(vertical = 40.dp, horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clipped to a circle before the fill, so the 64dp disc is round.
        Box(
            Modifier.size(64.dp).clip(CircleShape).background(Tokens.accentSoft),
            contentAlignment = Alignment.Center,
        ) { Text(glyph, color = Tokens.accent, fontSize = 28.sp) }
        Text(title, color = Tokens.text0, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        // A null, empty or whitespace-only subtitle is not composed at all, so spacedBy leaves no
        // trailing gap. The null check lets subtitle be used as a String on the next line.
        if (!subtitle.isNullOrBlank()) {
            Text(subtitle, color = Tokens.text2, fontSize = 14.sp, textAlign = TextAlign.Center)
        }
    }
}

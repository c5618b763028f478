package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.domain.Episode
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

// Draws a single episode's line: its number, title, duration, a watched marker, and a synopsis below.
@Composable
private fun EpisodeText(
    ep: Episode,
    watched: Boolean,
    compact: Boolean,
    modifier: Modifier
) {
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Compact mode shrinks both the gaps and every font size in the row.
        Row(horizontalArrangement = Arrangement.spacedBy(if (compact) 6.dp else 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("${ep.number}", color = Tokens.text2, fontSize = if (compact) 13.sp else 16.sp, fontWeight = FontWeight.Bold)
            // Weight without fill lets a long title take only the width left after the number,
            // duration and marker, ellipsizing on one line. A short title keeps its natural width,
            // so the items after it stay right beside it.
            Text(
                ep.title,
                modifier = Modifier.weight(1f, fill = false),
                color = Tokens.white,
                fontSize = if (compact) 14.sp else 18.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(ep.duration, color = Tokens.text3, fontSize = if (compact) 11.sp else 13.sp, maxLines = 1)
            if (watched) {
                Text("✓ Watched", color = Tokens.accent, fontSize = if (compact) 11.sp else 13.sp, maxLines = 1)
            }
        }
        // The synopsis stops at 720 dp wide and two lines, even when the column is wider.
        Text(
            ep.synopsis,
            modifier = Modifier.padding(top = 6.dp).widthIn(max = 720.dp),
            color = Tokens.text2,
            style = Type.caption,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.components.tvClickable
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

// Horizontally scrolling strip of season chips, each focusable and clickable,
// with the selected season highlighted.
@Composable
private fun SeasonTabs(seasons: List<Int>, selected: Int, onSelect: (Int) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(start = stagePad(), top = 10.dp, bottom = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // If a season appears twice, every matching chip is highlighted. If nothing in the list
        // equals selected, none is.
        seasons.forEach { s ->
            val on = s == selected
            val shape = RoundedCornerShape(Radius.pill)
            // Remembered by position inside the loop, so each chip keeps its own focus state; if
            // the season list is reordered, a source stays with the slot rather than the season.
            val isrc = remember { MutableInteractionSource() }
            val focused by isrc.collectIsFocusedAsState()
            // The selected border takes priority over the focus ring, so a focused selected chip
            // shows only the accent. Padding comes after the click modifier, so the whole pill is
            // clickable.
            Box(
                Modifier
                    .clip(shape)
                    .background(if (on) Tokens.accentSoft else Tokens.materialFill)
                    .border(1.dp, if (on) Tokens.accent else if (focused) Tokens.focusRing else Color.Transparent, shape)
                    .tvClickable(
                        interactionSource = isrc,
                        onClick = { onSelect(s) },
                    )
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            ) {
                Text(
                    "Season $s",
                    color = if (on) Tokens.accent else Tokens.text2,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

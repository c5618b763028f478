package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.valvirix.domain.Title
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

// The AboutBlock composable lays out the about heading, the synopsis and the list of facts for a title.
@Composable
private fun AboutBlock(detail: Title, enriching: Boolean = false) {
    val compact = LocalIsCompact.current
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = stagePad(), top = 18.dp, end = stagePad())
            .widthIn(max = 900.dp),
    ) {
        Text(
            trOr("dt_about", "About") + " · " + detail.title,
            color = Tokens.white,
            style = Type.sectionTitle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )

        // Synopsis, or a placeholder saying the details are loading or missing.
        val synopsis = detail.synopsis.ifBlank {
            // While enrichment is still running, an empty synopsis may yet arrive, so it reads as
            // loading rather than missing.
            if (enriching) trOr("dt_loading", "Loading details…")
            else trOr("dt_no_synopsis", "No description available.")
        }
        // Dimmed colour marks the placeholder, so it is keyed to the raw synopsis being blank, not
        // to the shown text.
        Text(
            synopsis,
            color = if (detail.synopsis.isBlank()) Tokens.text3 else Tokens.text1,
            style = Type.body,
            modifier = Modifier.padding(top = 8.dp),
        )

        // Each fact becomes null when its field is missing, so only known facts get a row.
        val released = detail.releaseDate.takeIf { it.isNotBlank() && it != detail.year.toString() }
        // Seasons and episodes show only for series; zero seasons or an empty episode list gives
        // no row.
        val seasons = detail.seasons.takeIf { detail.isSeries && detail.seasons > 0 }
        val episodes = detail.episodes.takeIf { detail.isSeries && detail.episodes.isNotEmpty() }
        // List order sets row order.
        val facts = listOfNotNull(
            released?.let { trOr("dt_released", "Released") to it },
            seasons?.let { trOr("dt_seasons", "Seasons") to it.toString() },
            episodes?.let { trOr("dt_episodes", "Episodes") to it.size.toString() },
            detail.runtime.takeIf { it.isNotBlank() }?.let { trOr("dt_duration", "Duration") to it },
            detail.format.takeIf { it.isNotBlank() }?.let { trOr("dt_format", "Format") to it },
            detail.cast.takeIf { it.isNotBlank() }?.let { trOr("dt_cast", "Cast") to it },
            detail.director.takeIf { it.isNotBlank() }?.let { trOr("dt_director", "Director") to it },
            detail.genres.takeIf { it.isNotBlank() }?.let { trOr("dt_genre", "Genre") to it },
        )
        // Skipping the column when there are no facts avoids an empty 10dp gap under the synopsis.
        if (facts.isNotEmpty()) {
            Column(Modifier.padding(top = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                for ((label, value) in facts) {
                    Row(verticalAlignment = Alignment.Top) {
                        // A fixed label width keeps every value starting at the same column,
                        // narrower on compact screens.
                        Text(
                            label,
                            color = Tokens.text3,
                            style = Type.meta,
                            modifier = Modifier.width(if (compact) 84.dp else 110.dp),
                        )
                        // Weight gives the value all width left after the label, so long cast or
                        // genre lists wrap under themselves.
                        Text(
                            value,
                            color = Tokens.text2,
                            style = Type.body,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }
        }
    }
}

package com.example.valvirix.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.WatchEntry
import com.example.valvirix.data.newestOfSeries
import com.example.valvirix.domain.Episode
import com.example.valvirix.domain.Title
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

@Composable
private fun EmptyEpisodesNotice() {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(start = stagePad(), top = 18.dp, end = stagePad())
            .clip(RoundedCornerShape(Radius.M))
            .border(1.dp, Tokens.line, RoundedCornerShape(Radius.M))
            .padding(horizontal = 18.dp, vertical = 22.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            trOr("dt_no_episodes", "No episode info available."),
            color = Tokens.text2, style = Type.body,
        )
    }
}

/**
 * View a series Title as one of its episodes [ep]: its own id, the episode's
 * stream (falling back to the show's) and an S/E badge.
 */
fun episodeTitle(t: Title, ep: Episode): Title =
    t.copy(
        id = "${t.id}_s${ep.season}e${ep.number}",
        streamUrl = ep.streamUrl ?: t.streamUrl,
        badge = "S${ep.season} · E${ep.number} · ${ep.title}",
    )

/**
 * The one card a series is represented by: the newest watch entry
 * (by `updatedAt`) across the show.
 */
fun List<WatchEntry>.cardOfSeries(seriesId: String): WatchEntry? =
    newestOfSeries(sortedByDescending { it.updatedAt }, seriesId)

/** The episode behind a series' watch card — by stream first
 *  (exact episode), then by stream stem (episode id), then by resume id.
 *  Null = no matching episode. */
fun episodeOfEntry(series: Title, row: WatchEntry): Episode? {
    // A blank stream counts as no stream, so it never matches on the first or second pass.
    val stream = row.streamUrl?.takeIf { it.isNotBlank() }
    val stem = episodeOfEntryStem(stream)
        ?.takeIf { it.toIntOrNull() != null } // stem-only rule: numeric ids
    // The `stream != null` guard stops an entry with no stream from matching the first episode
    // whose own streamUrl is null.
    return series.episodes.firstOrNull { stream != null && it.streamUrl == stream }
        ?: series.episodes.firstOrNull {
            stem != null && episodeOfEntryStem(it.streamUrl) == stem
        }
        ?: series.episodes.firstOrNull { episodeTitle(series, it).id == row.id }
}

/**
 * Where a series resumes: the episode of its newest watch card, else the
 * first episode in progress, else the first episode; null when the series
 * has no episodes.
 */
fun seriesResume(
    series: Title,
    entries: List<WatchEntry>,
    progress: (Episode) -> Float,
): SeriesResume? {
    // The sort is stable, so entries with equal `updatedAt` keep their list order.
    val card = entries.cardOfSeries(series.id)
    val cardEp = card?.let { episodeOfEntry(series, it) }
    // The newest card pins the choice when its episode is known.
    if (card != null && cardEp != null) {
        // The card is kept only when it isn't the episode's own entry.
        val cardRow = card.takeIf { it.id != episodeTitle(series, cardEp).id }
        // The third argument is null when the card is the episode's own entry. For example, series
        // "abc" at S2 E3 gives the id "abc_s2e3".
        return SeriesResume(cardEp, true, cardRow)
    }
    // Progress must be strictly between 0 and 1, so unstarted and finished episodes are skipped.
    // Ties go to list order.
    val inProg = series.episodes.firstOrNull { progress(it).let { p -> p > 0f && p < 1f } }
    if (inProg != null) return SeriesResume(inProg, true)
    // The false flag marks a start with no progress. Null only when the series has no episodes.
    return series.episodes.firstOrNull()?.let { SeriesResume(it, false) }
}

package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.DownloadStart
import com.example.valvirix.data.Session
import com.example.valvirix.domain.CardShape
import com.example.valvirix.domain.Episode
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.ContentRow
import com.example.valvirix.ui.components.ToastHost
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * Title detail: header actions, about block, season tabs, the episodes of the
 * shown season and a "more like this" row.
 */
@Composable
fun DetailScreen(
    t: Title,
    onPlay: (Title, List<Title>, Int, Long) -> Unit,
    onOpen: (Title) -> Unit = {},
    onBack: () -> Unit,
    onPlayDirect: (Title, Episode?, String) -> Unit,
) {
    val compact = compactWidth()
    val signedIn = Session.signedIn
    val toast = remember { ToastHost() }
    var enriching by remember(t) { mutableStateOf(false) }
    // Full record for the title; starts out as the passed-in one.
    val fetched by produceState(initialValue = t, t) {
        enriching = true
        value = Session.enrich(t)
        enriching = false
    }
    val detail = fetched
    // Computed once per title and not refreshed by enrichment.
    val moreLikeThis = remember(t) { Session.moreLikeThis(t) }
    val savedEpisodesOnly = !signedIn && detail.isSeries()

    // Recomputed when enrichment replaces the record; episodes in seasons 2, 1, 2 give [1, 2].
    val seasons = remember(detail) { detail.episodes.map { it.season }.distinct().sorted() }
    // Keyed on the title, not the record, so the choice survives enrichment; if the enriched
    // record lacks this season, shownSeason falls back to the first.
    var selectedSeason by remember(t) { mutableStateOf(seasons.firstOrNull() ?: 1) }
    // Falls back to the first season when the selected one isn't in the list.
    val shownSeason = seasons.firstOrNull { it == selectedSeason } ?: seasons.firstOrNull() ?: 1
    // Title waiting for the user to confirm a download of it.
    var confirmMissing by remember { mutableStateOf<Title?>(null) }

    // Resolved during composition so the callbacks only read fixed strings.
    val noSpace = tr("download_no_space")
    val noStream = tr("download_no_stream")
    // Success and any other result show no toast; the Boolean flag is not read.
    val reportDownload: (DownloadStart, Boolean) -> Unit = { result, _ ->
        when (result) {
            DownloadStart.NO_SPACE -> toast.show(noSpace)
            DownloadStart.NO_STREAM -> toast.show(noStream)
            else -> Unit
        }
    }
    val pressDownload: (Title) -> Unit = { reportDownload(Session.startDownload(it), false) }

    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 18.dp)) {
        item {
            Row(
                Modifier.padding(horizontal = stagePad(), vertical = if (compact) 8.dp else 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                TextButton(onClick = onBack) { Text(tr("detail_back")) }
                // Plays the title on its own as a one-item playlist, index 0, from position 0.
                Button(onClick = { onPlay(detail, listOf(detail), 0, 0L) }) { Text(tr("detail_play")) }
                // The header download asks for confirmation first, while episode rows start at
                // once through pressDownload.
                Button(onClick = { confirmMissing = detail }) { Text(tr("detail_download")) }
            }
        }
        if (signedIn || detail.synopsis.isNotBlank() || detail.cast.isNotBlank() ||
            detail.director.isNotBlank() || detail.genres.isNotBlank()
        ) {
            item { AboutBlock(fetched, enriching) }
        }
        // The empty-episodes notice waits until enrichment finishes, so a series whose episodes
        // are still loading does not flash it.
        if (detail.isSeries() && detail.episodes.isEmpty() && !enriching) {
            item { EmptyEpisodesNotice() }
        }
        if (detail.episodes.isNotEmpty()) {
            // Tabs appear only when there is more than one season to switch between.
            if (seasons.size > 1) {
                item { SeasonTabs(seasons, shownSeason) { selectedSeason = it } }
            }
            item {
                Text(
                    "Episodes  \u00b7  Season $shownSeason",
                    modifier = Modifier.padding(start = stagePad(), top = 10.dp, bottom = 4.dp),
                    color = Tokens.White,
                    style = Type.sectionTitle,
                )
            }
            if (savedEpisodesOnly) {
                item { Text(tr("detail_saved_episodes_only")) }
            }
            val seasonEps = detail.episodes.filter { it.season == shownSeason }
            // The playlist covers only the shown season, so the row index equals the episode's
            // position in it.
            val playlist = seasonEps.map { episodeTitle(detail, it) }
            itemsIndexed(seasonEps) { index, ep ->
                EpisodeRow(detail, ep, index, playlist, onPlay, pressDownload)
            }
        }
        if (moreLikeThis.isNotEmpty()) {
            item {
                ContentRow(Rail(tr("detail_more_like_this"), CardShape.POSTER, moreLikeThis), onOpen)
            }
        }
    }

    // Local copy keeps the title after the dialog clears confirmMissing, and lets the lambda use
    // it as non-null.
    val missing = confirmMissing
    if (missing != null) {
        AlertDialog(
            onDismissRequest = { confirmMissing = null },
            confirmButton = {
                TextButton(onClick = {
                    confirmMissing = null
                    reportDownload(Session.startDownload(missing), true)
                }) { Text(tr("detail_download")) }
            },
        )
    }
}

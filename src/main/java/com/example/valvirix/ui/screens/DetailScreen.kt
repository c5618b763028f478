/*
 * Lays out the page for one title as a lazy column: a hero with art, facts and action buttons, an
 * about block, season chips, the rows of the shown season's episodes and a related-titles row.
 * DetailScreen fills in the passed title through Session.enrich and loads related titles with
 * produceState. It keeps dialog, season and trailer state in MutableState holders and hands them
 * to DetailItem, which writes them through small setters; DetailScreen reads them back to show
 * confirmation dialogs or a toast. Resume and download lookups all key on the synthetic episode id
 * "<titleId>_s<season>e<number>" that episodeTitle builds.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.DownloadItem
import com.example.valvirix.data.DownloadStart
import com.example.valvirix.data.Session
import com.example.valvirix.data.WatchEntry
import com.example.valvirix.data.canFileDownloadUnder
import com.example.valvirix.data.downloadableSource
import com.example.valvirix.data.downloadsSupported
import com.example.valvirix.data.newestOfSeries
import com.example.valvirix.domain.CardShape
import com.example.valvirix.domain.Episode
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title
import com.example.valvirix.i18n.tr
import com.example.valvirix.platform.openInYouTubeApp
import com.example.valvirix.platform.youTubeAppAvailable
import com.example.valvirix.platform.youTubeWatchUrl
import com.example.valvirix.platformIsTelevision
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.LocalIsTv
import com.example.valvirix.ui.components.ContentRow
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.MetaChip
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.components.RemoteImage
import com.example.valvirix.ui.components.TitleArt
import com.example.valvirix.ui.components.ToastHost
import com.example.valvirix.ui.components.rememberToastHost
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.components.tvClickable
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

// The AboutBlock composable lays out the about heading, the synopsis and the list of facts for a title.
@Composable
private fun AboutBlock(detail: Title, enriching: Boolean = false) {
    // Compact mode sets the width of the label column in the facts list below.
    val compact = LocalIsCompact.current
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = stagePad(), top = 18.dp, end = stagePad())
            .widthIn(max = 900.dp),
    ) {
        // The heading joins a label and the title on a single line and ellipsizes it, so a long
        // title never pushes the block down.
        Text(
            trOr("dt_about", "About") + " · " + detail.title,
            color = Tokens.white,
            style = Type.sectionTitle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )

        // Synopsis, or a placeholder saying the details are loading or missing.
        val synopsis = detail.synopsis.ifBlank {
            // enriching is true only while DetailScreen waits on Session.enrich, so a blank
            // synopsis first reads as loading and then, once enrichment ends, as missing.
            if (enriching) trOr("dt_loading", "Loading details…")
            else trOr("dt_no_synopsis", "No description available.")
        }
        // The colour test looks at the raw synopsis rather than the substituted text, so either
        // placeholder is drawn dimmed.
        Text(
            synopsis,
            color = if (detail.synopsis.isBlank()) Tokens.text3 else Tokens.text1,
            style = Type.body,
            modifier = Modifier.padding(top = 8.dp),
        )

        // Each fact becomes null when its field is missing, so only known facts get a row.
        val released = detail.releaseDate.takeIf { it.isNotBlank() && it != detail.year.toString() }
        // takeIf yields null unless the title is a series with a positive count; for example, a
        // movie whose seasons field is 2 gets no Seasons row.
        val seasons = detail.seasons.takeIf { detail.isSeries && detail.seasons > 0 }
        // The Episodes fact shows the size of the loaded episode list, not a stored count.
        val episodes = detail.episodes.takeIf { detail.isSeries && detail.episodes.isNotEmpty() }
        // listOfNotNull drops every absent fact and keeps this fixed order. Released is skipped
        // when it only repeats the year: releaseDate "2019" with year 2019 gives no row, while
        // "2019-05-01" does.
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
        // The facts column and its top padding are left out entirely when no fact is known.
        if (facts.isNotEmpty()) {
            Column(Modifier.padding(top = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                for ((label, value) in facts) {
                    // Top alignment keeps each label level with the first line of a value that
                    // wraps, such as a long cast list.
                    Row(verticalAlignment = Alignment.Top) {
                        Text(
                            label,
                            color = Tokens.text3,
                            style = Type.meta,
                            modifier = Modifier.width(if (compact) 84.dp else 110.dp),
                        )
                        // weight(1f) gives the value all the width that remains after the fixed
                        // label column.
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

/**
 * A bordered message box. DetailScreen shows it only for a series whose episode list is still
 * empty after enrichment has finished.
 */
@Composable
private fun EmptyEpisodesNotice() {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(start = stagePad(), top = 18.dp, end = stagePad())
            .clip(RoundedCornerShape(Radius.m))
            .border(1.dp, Tokens.line, RoundedCornerShape(Radius.m))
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
    sortedByDescending { it.updatedAt }.newestOfSeries(seriesId)

/** The episode behind a series' watch card — by stream first
 *  (exact episode), then by stream stem (episode id), then by resume id.
 *  Null = no matching episode. */
fun episodeOfEntry(series: Title, row: WatchEntry): Episode? {
    // A blank stream counts as absent, so the exact-stream pass cannot match episodes by an empty
    // URL.
    val stream = row.streamUrl?.takeIf { it.isNotBlank() }
    // Only a numeric stem is kept. A stem of "12" survives and "abc" becomes null, which switches
    // off the stem pass.
    val stem = episodeOfEntryStem(stream)
        ?.takeIf { it.toIntOrNull() != null } // stem-only rule: numeric ids
    // The three passes run in priority order. Each scans the whole list, so an exact stream match
    // anywhere wins over an earlier stem match.
    return series.episodes.firstOrNull { stream != null && it.streamUrl == stream }
        ?: series.episodes.firstOrNull {
            // Episode streams are reduced the same way. An entry ".../a/7.mp4" and an episode
            // ".../b/7.m3u8" both give "7" and match, while an episode with no stream gives null
            // and never matches.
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
    // The newest entry for this series is taken from the list after it is sorted newest first.
    val card = entries.cardOfSeries(series.id)
    // This stays null when there is no card or when none of the three matching passes finds its
    // episode; either way the fallbacks below apply.
    val cardEp = card?.let { episodeOfEntry(series, it) }
    // The newest card pins the choice when its episode is known.
    if (card != null && cardEp != null) {
        // The card is kept only when it isn't the episode's own entry.
        val cardRow = card.takeIf { it.id != episodeTitle(series, cardEp).id }
        // partWay is always true here. The card row is passed only when its id differs from the
        // episode's synthetic id, and in that case DetailItem plays that row's own title instead
        // of building a season playlist.
        return SeriesResume(cardEp, true, cardRow)
    }
    // Only fractions strictly between 0 and 1 count. Unstarted (0) and finished (1) episodes are
    // skipped, so with progresses 1.0, 0.4 and 0 the second episode is chosen.
    val inProg = series.episodes.firstOrNull { progress(it).let { p -> p > 0f && p < 1f } }
    // An in-progress episode resumes with no card row, so the hero plays it inside its season
    // playlist.
    if (inProg != null) return SeriesResume(inProg, true)
    // The first episode comes with partWay false, so the hero button reads as play rather than
    // resume; the result is null only when the list is empty.
    return series.episodes.firstOrNull()?.let { SeriesResume(it, false) }
}

// Horizontally scrolling strip of season chips, each focusable and clickable,
// with the selected season highlighted.
@Composable
private fun SeasonTabs(seasons: List<Int>, selected: Int, onSelect: (Int) -> Unit) {
    // The strip scrolls sideways so that many seasons never overflow the screen width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(start = stagePad(), top = 10.dp, bottom = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        seasons.forEach { s ->
            val on = s == selected
            val shape = RoundedCornerShape(Radius.pill)
            // Each chip gets its own interaction source, remembered by its position in the loop,
            // to track focus separately.
            val isrc = remember { MutableInteractionSource() }
            // Focus only changes the border of a chip that is not selected, because the selected
            // accent border takes precedence.
            val focused by isrc.collectIsFocusedAsState()
            // Border precedence is the accent colour when selected, else the focus ring when
            // focused, else transparent.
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
                // The label uses the season number exactly as found in the episode list.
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

// Lays out one episode row: a still, the episode text and the download control, with
// play and download actions for the clicked row.
@Composable
fun EpisodeRow(
    t: Title, ep: Episode, index: Int, playlist: List<Title>,
    onPlay: (Title, String?, List<Title>, Int) -> Unit,
    onDownload: (Title) -> Unit = { },
) {
    // One interaction source drives both the click handling and the focus state that colours the
    // row.
    val iCnt = remember { MutableInteractionSource() }
    val focused by iCnt.collectIsFocusedAsState()
    val isCompact = LocalIsCompact.current
    // platformIsTelevision forces the TV layout; otherwise the LocalIsTv composition local
    // decides.
    val isTv = if (platformIsTelevision) true else run { LocalIsTv.current }
    // The id has the same form as episodeTitle's. For t.id "x", season 1 and number 3 it is
    // "x_s1e3", so the watched, progress and download lookups all use one key.
    val epId = t.id + "_s" + ep.season + "e" + ep.number
    // A row counts as watched if the episode says so or the session has recorded it.
    val rowIsWatched = ep.watched || Session.isWatched(epId)
    // The download control disappears when downloads are unsupported or Session.urlHidden is set.
    val downloadAvailable = downloadsSupported() && !Session.urlHidden

    val rowShape = RoundedCornerShape(Radius.m)
    // The horizontal inset is a little smaller than stagePad (4dp less on compact, 12dp
    // otherwise), so the focus background reaches slightly past the text edge.
    val rowFocus = Modifier
        .fillMaxWidth()
        .padding(horizontal = if (isCompact) stagePad() - 4.dp else stagePad() - 12.dp, vertical = 4.dp)
    // Spacing is added only on TV, where the download control sits outside the clickable row.
    Row(
        rowFocus,
        horizontalArrangement = Arrangement.spacedBy(if (isTv) 12.dp else 0.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A click plays playlist[index], so index must match this episode's position in the
        // playlist; DetailScreen builds both from the same filtered season list. The remember keys
        // rebuild the lambda whenever the handler, the playlist or the index changes.
        Row(
            Modifier
                .weight(1f)
                .clip(rowShape)
                .background(if (focused) Tokens.materialFill else Color.Transparent)
                .tvClickable(iCnt, remember(onPlay, playlist, index) { { onPlay(playlist[index], null, playlist, index) } })
                .then(if (focused) Modifier.border(2.dp, Tokens.focusRing, rowShape) else Modifier)
                .padding(if (isCompact) 8.dp else 12.dp),
            horizontalArrangement = Arrangement.spacedBy(if (isCompact) 10.dp else 18.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The still is drawn at a fixed size at the start of the row.
            EpisodeStill(t, ep, epId, isCompact)
            // The text takes all the width left between the still and the optional download
            // control.
            EpisodeText(
                ep, rowIsWatched, isCompact,
                Modifier
                    .weight(1f)
                    .padding(top = 2.dp)
            )
            // On phones the control sits inside the clickable row.
            if (downloadAvailable && !isTv) {
                // The download target is the episode-view title from the playlist, whose id equals
                // epId, so the record that starts matches the one this control reads.
                EpisodeDownloadControl(epId, isCompact, tv = false, onPress = remember(onDownload, playlist, index) { { onDownload(playlist[index]) } })
            }
        }
        if (downloadAvailable && isTv) {
            // On TV the control is a sibling of the clickable row, so it is a separate focus
            // target next to it.
            EpisodeDownloadControl(epId, isCompact, tv = true, onPress = remember(onDownload, playlist, index) { { onDownload(playlist[index]) } })
        }
    }
}

// The still image of an episode, with a progress bar along its bottom edge
// when the episode has been partly watched.
@Composable
private fun EpisodeStill(t: Title, ep: Episode, epId: String, compact: Boolean) {
    // The sizes of 108×61 and 190×107 keep a ratio of about 16:9. The gradient from the title's
    // colours sits behind the image.
    Box(
        Modifier.width(if (compact) 108.dp else 190.dp).height(if (compact) 61.dp else 107.dp)
            .clip(RoundedCornerShape(Radius.s))
            .background(Brush.linearGradient(listOf(Color(t.gradientTo), Color(t.gradientFrom))))
    ) {
        // An episode without its own still shows the show's poster instead.
        RemoteImage(ep.stillUrl ?: t.posterUrl, Modifier.fillMaxSize())
        // Progress is read under the synthetic episode id, the same key EpisodeRow uses.
        val prog = Session.progressFraction(epId)
        // The bar appears only for a positive fraction, and fillMaxWidth(prog) fills that share of
        // it: 0.25 fills a quarter and a finished 1.0 fills it all.
        if (prog > 0f) Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(4.dp).background(Color(0x33FFFFFF))) {
            Box(Modifier.fillMaxHeight().fillMaxWidth(prog).background(Tokens.accent))
        }
    }
}

// Draws a single episode's line: its number, title, duration, a watched marker, and a synopsis below.
@Composable
private fun EpisodeText(
    ep: Episode,
    watched: Boolean,
    compact: Boolean,
    modifier: Modifier
) {
    // Number, title, duration and the watched marker form one line, with the synopsis below.
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(horizontalArrangement = Arrangement.spacedBy(if (compact) 6.dp else 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("${ep.number}", color = Tokens.text2, fontSize = if (compact) 13.sp else 16.sp, fontWeight = FontWeight.Bold)
            // weight(1f, fill = false) lets a long title shrink and ellipsize, so the duration and
            // the marker stay visible without being pushed to the far edge.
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
        // The synopsis is capped at two lines and 720dp of width.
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

// Episode download control: a glyph-only square on phones, a labelled button on TV,
// both showing the download state and reacting to focus and click.
@Composable
private fun EpisodeDownloadControl(epId: String, compact: Boolean, tv: Boolean, onPress: () -> Unit) {
    // dl is null when no download record exists for this episode id, and that shows the plain
    // download glyph.
    val dl = Session.downloadFor(epId)
    val src = remember { MutableInteractionSource() }
    val focused by src.collectIsFocusedAsState()
    val shape = RoundedCornerShape(Radius.s)
    val done = dl?.done == true
    // running means a record that is neither done, failed nor queued, and it only picks smaller
    // text and the accent colour.
    val running = dl != null && !dl.done && !dl.failed && !dl.queued
    // Branches are tested in order, so a record flagged both done and failed shows the tick.
    val glyph = when {
        done -> "✓"
        dl?.failed == true -> "⚠"
        dl?.queued == true -> "⏳"
        // Progress is scaled and truncated; 0.457 shows as "45".
        dl != null -> "${(dl.progress * 100).toInt()}"   // downloading → live %
        else -> "⬇"
    }
    if (!tv) {
        // The square is 34dp on compact screens and 40dp otherwise.
        val d = if (compact) 34.dp else 40.dp
        Box(
            Modifier.size(d).clip(shape)
                .background(if (done) Tokens.accentSoft else Tokens.materialFill)
                .then(if (focused) Modifier.border(2.dp, Tokens.focusRing, shape) else Modifier)
                .tvClickable(interactionSource = src, onClick = remember(onPress) { { onPress() } }),
            contentAlignment = Alignment.Center,
        ) {
            // Running percentages use a smaller font than the single glyphs so that two digits fit
            // inside the square.
            Text(glyph,
                color = if (done) Tokens.accent else Color.White,
                fontSize = (if (running) { if (compact) 10 else 12 } else { if (compact) 14 else 17 }).sp)
        }
    } else {
        // The TV label follows the same order of state checks as the glyph, adding translated
        // text.
        val label = when {
            done -> "✓  ${tr("act_downloaded")}"
            dl?.failed == true -> "⚠  ${tr("dl_retry")}"
            dl?.queued == true -> "⏳  ${tr("dl_queued_short")}"
            dl != null -> "${tr("dl_downloading")}  ${(dl.progress * 100).toInt()}%"
            else -> "⬇  ${tr("act_download")}"
        }
        // Minimum sizes keep the labelled button readable on TV, and the border thickens from 1dp
        // to 2dp when the button is focused.
        Box(
            Modifier.heightIn(min = 48.dp)
                .widthIn(min = if (compact) 150.dp else 190.dp)
                .clip(shape)
                .background(if (done) Tokens.accentSoft else Tokens.materialFill)
                .border(if (focused) 2.dp else 1.dp,
                    if (focused) Tokens.focusRing else Tokens.line, shape)
                .tvClickable(interactionSource = src, onClick = remember(onPress) { { onPress() } })
                .padding(horizontal = 14.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Done and running downloads are drawn in the accent colour; failed, queued and idle
            // ones are drawn in white.
            Text(label,
                color = if (done) Tokens.accent else if (running) Tokens.accent else Color.White,
                fontSize = if (compact) 13.sp else 15.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center, maxLines = 1)
        }
    }
}

// State read and write helpers for the detail screen, plus the handlers for play, download,
// follow, delete confirmation and trailer opening, together with small focus and progress helpers.
internal fun isDeleteFocused(delFocused: State<Boolean>) = delFocused.value

/**
 * The download outcome is read through this getter; reportDownloadResult writes it through
 * setDownloadOutcome.
 */
internal fun getDownloadOutcome(downloadOutcome: MutableState<DownloadStart?>) = downloadOutcome.value

internal fun setDownloadOutcome(downloadOutcome: MutableState<DownloadStart?>, start: DownloadStart?) {
    downloadOutcome.value = start
}

/**
 * A non-null id opens the delete dialog in DetailScreen, and setting it back to null closes that
 * dialog.
 */
internal fun getConfirmDeleteId(confirmDeleteId: MutableState<String?>) = confirmDeleteId.value

internal fun setConfirmDeleteId(confirmDeleteId: MutableState<String?>, id: String?) {
    confirmDeleteId.value = id
}

/**
 * A non-null title opens the dialog that asks whether to download a missing copy again.
 */
internal fun getConfirmMissing(confirmMissing: MutableState<Title?>) = confirmMissing.value

internal fun setConfirmMissing(confirmMissing: MutableState<Title?>, title: Title?) {
    confirmMissing.value = title
}

internal fun getTrailerFailed(trailerFailed: MutableState<Boolean>) = trailerFailed.value

/**
 * openTrailer sets this to true on failure. DetailScreen then shows a toast and sets it back to
 * false.
 */
internal fun setTrailerFailed(trailerFailed: MutableState<Boolean>, failed: Boolean) {
    trailerFailed.value = failed
}

internal fun getEnriching(enriching: MutableState<Boolean>) = enriching.value

internal fun setEnriching(enriching: MutableState<Boolean>, value: Boolean) {
    enriching.value = value
}

internal fun getFetched(fetched: State<Title>) = fetched.value

internal fun getRelated(related: State<List<Title>>) = related.value

internal fun getSelectedSeason(selectedSeason: MutableState<Int>) = selectedSeason.value

/**
 * Writing the season recomputes the season shown in DetailScreen and its filtered episode list.
 */
internal fun setSelectedSeason(selectedSeason: MutableState<Int>, season: Int) {
    selectedSeason.value = season
}

/** Resume fraction for one episode, keyed by title id, season and episode number. */
internal fun episodeProgress(detail: Title, ep: Episode): Float =
    Session.progressFraction(
        "${detail.id}_s${ep.season}e${ep.number}"
    )

/** File name of a link without its extension, e.g. ".../1/1.mp4" → "1". */
internal fun episodeOfEntryStem(link: String?): String? =
    link?.substringAfterLast('/')?.substringBefore('.')

internal fun isSeasonTabFocused(focused: State<Boolean>) = focused.value

internal fun isEpisodeRowFocused(focused: State<Boolean>) = focused.value

internal fun isDownloadControlFocused(focused: State<Boolean>) = focused.value

internal fun playSelection(
    onPlay: (Title, Episode?, List<Episode>, Int) -> Unit,
    t2: Title,
    pl: List<Episode>,
    i: Int
) {
    // The selection is passed on with a null episode.
    onPlay(t2, null, pl, i)
}

internal fun reportDownloadResult(
    toast: ToastHost,
    downloadMessage: (DownloadStart, Boolean) -> String,
    downloadOutcome: MutableState<DownloadStart?>,
    result: DownloadStart,
    replacedMissingCopy: Boolean
) {
    // NO_SPACE and NO_STREAM are stored in the outcome holder rather than shown. Every other
    // result becomes a toast whose text comes from downloadMessage.
    when (result) {
        DownloadStart.NO_SPACE, DownloadStart.NO_STREAM ->
            setDownloadOutcome(downloadOutcome, result)
        else -> toast.show(downloadMessage(result, replacedMissingCopy))
    }
}

internal fun downloadOrConfirm(
    reportDownload: (DownloadStart, Boolean) -> Unit,
    confirmMissing: MutableState<Title?>,
    target: Title
) {
    // The record is looked up by the target's id, which for an episode is its synthetic id.
    val item = Session.downloadFor(target.id)
    // A target with no record, or one that is queued, running or failed, falls to the last branch
    // and starts a download.
    when {
        // Download marked done but its file is gone: confirm before replacing it.
        item?.done == true && !Session.isDownloaded(target.id) ->
            setConfirmMissing(confirmMissing, target)
        // A saved copy exists: report that instead of fetching it again.
        item?.done == true -> reportDownload(DownloadStart.ALREADY_DOWNLOADED, false)
        else -> reportDownload(Session.startDownload(target), false)
    }
}

internal fun toggleFollowAndToast(toast: ToastHost, followMsg: String, fetched: State<Title>) {
    // The value is read at click time, so the enriched record is used if it has arrived by then.
    Session.toggleFollow(fetched.value)
    // The message was chosen before the toggle, so it describes the state the click produces.
    toast.show(followMsg)
}
internal fun openTrailer(
    id: String,
    rowScope: RowScope,
    trailerFailed: MutableState<Boolean>,
    uriHandler: UriHandler
) {
    // On TV the trailer opens in the YouTube app, and a false return marks the attempt as failed.
    if (platformIsTelevision) {
        setTrailerFailed(trailerFailed, !openInYouTubeApp(id))
    } else {
        // Elsewhere the watch URL goes through the URI handler, and any exception it throws sets
        // the failed flag.
        runCatching { uriHandler.openUri(youTubeWatchUrl(id)) }
            .onFailure { setTrailerFailed(trailerFailed, true) }
    }
}

internal fun playOrDownload(
    dl: DownloadItem?,
    detail: Title,
    onPlay: (Title, String?, List<Title>, Int) -> Unit,
    pressDownload: (Title) -> Unit,
    confirmMissing: MutableState<Title?>
) {
    // The checks run in order. A done record is played only after confirming that its file is
    // still on disk.
    when {
        // Download marked done but its file is gone: confirm before
        // replacing the record.
        dl?.done == true && !Session.isDownloaded(detail.id) -> setConfirmMissing(confirmMissing, detail)
        // A saved copy plays with an empty playlist and index 0.
        dl?.done == true -> onPlay(detail, null, emptyList(), 0)
        else -> pressDownload(detail)
    }
}

internal fun selectDeleteId(
    detail: Title,
    confirmDeleteId: MutableState<String?>
) {
    // Storing the title's id opens DetailScreen's delete dialog for this title's download.
    setConfirmDeleteId(confirmDeleteId, detail.id)
}

// Hero item of the detail list: title art, back control, gradients, facts, action buttons
// and the download status of this title.
@Composable
private fun LazyItemScope.DetailItem(
    compact: Boolean,
    detail: Title,
    onBack: (() -> Unit)?,
    resume: SeriesResume?,
    fr: FocusRequester,
    onPlayDirect: (Title, List<Title>, Int) -> Unit,
    toast: ToastHost,
    fetched: State<Title>,
    onPlay: (Title, String?, List<Title>, Int) -> Unit,
    confirmMissing: MutableState<Title?>,
    pressDownload: (Title) -> Unit,
    trailerFailed: MutableState<Boolean>,
    uriHandler: UriHandler,
    confirmDeleteId: MutableState<String?>,
) {
    // The hero is 340dp tall on compact screens and 520dp otherwise. clipToBounds keeps the
    // cropped art inside it.
    Box(Modifier.fillMaxWidth().height(if (compact) 340.dp else 520.dp).clipToBounds()) {
        TitleArt(detail, Modifier.fillMaxSize(), large = true, crop = true)
        // The back control appears only when a back handler is passed.
        onBack?.let { back ->
            FocusSurface(
                CircleShape,
                Modifier.align(Alignment.TopStart).padding(start = stagePad(), top = 12.dp).size(40.dp),
                1.1f,
                0.dp,
                2.dp,
                onClick = back,
            ) {
                Text("←", color = Tokens.white)
            }
        }
        // The vertical gradient fades the art into the page background from the middle down, so
        // the text over the lower part stays readable.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to Color.Transparent,
                    0.58f to Tokens.bg0.copy(alpha = 0.55f),
                    1f to Tokens.bg0,
                )
            )
        )
        // Wide layouts add a left-side shade under the text column, which covers 40% of the width
        // there.
        if (!compact) {
            Box(
                Modifier.fillMaxSize().background(
                    Brush.horizontalGradient(
                        0f to Tokens.bg0.copy(alpha = 0.88f),
                        0.34f to Tokens.bg0.copy(alpha = 0.35f),
                        0.58f to Color.Transparent,
                    )
                )
            )
        }
        Column(
            Modifier.align(Alignment.BottomStart)
                .padding(start = stagePad(), end = stagePad(), bottom = 24.dp)
                .fillMaxWidth()
        ) {
            // The text column takes the full width on compact screens and 40% otherwise.
            Column(Modifier.fillMaxWidth(if (compact) 1f else 0.4f)) {
                Text(
                    buildString {
                        append(if (detail.isSeries) "Series" else "Movie")
                        if (detail.seasons > 0) {
                            // The count is pluralised above one: 1 gives "1 Season" and 2 gives "2
                            // Seasons". A count of zero adds nothing.
                            append("  ·  ${detail.seasons} Season${if (detail.seasons > 1) "s" else ""}")
                        }
                        append("  ·  Streameow")
                    },
                    style = Type.meta,
                    color = Tokens.text2,
                )
                Text(
                    detail.title,
                    style = Type.hero,
                    color = Tokens.white,
                    modifier = Modifier.padding(top = 6.dp),
                )
                // A rating of "0.0" is dropped along with blank ones, and the year only appears
                // when it is positive.
                val facts = listOfNotNull(
                    detail.rating.takeIf { it.isNotBlank() && it != "0.0" }?.let { "★ $it" },
                    detail.maturity.takeIf { it.isNotBlank() },
                    detail.year.takeIf { it > 0 }?.toString(),
                    detail.runtime.takeIf { it.isNotBlank() },
                    detail.format.takeIf { it.isNotBlank() },
                    detail.genres.takeIf { it.isNotBlank() },
                )
                if (facts.isNotEmpty()) {
                    Row(
                        Modifier.padding(vertical = if (compact) 8.dp else 12.dp)
                            .then(if (compact) Modifier.horizontalScroll(rememberScrollState()) else Modifier),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Each remaining fact becomes a chip; on compact screens the chip row
                        // scrolls sideways.
                        facts.forEach { MetaChip(it) }
                    }
                }
                // The hero synopsis is cut to two or three lines; AboutBlock shows it in full.
                if (detail.synopsis.isNotBlank()) {
                    Text(
                        detail.synopsis,
                        style = Type.body,
                        color = Tokens.text1,
                        maxLines = if (compact) 2 else 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The action row scrolls sideways because the number of buttons depends on the title
            // and the platform.
            Row(
                Modifier.padding(top = if (compact) 12.dp else 20.dp).horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 12.dp),
            ) {
                // resume comes from seriesResume and is null when the title has no episodes.
                val resumeEp = resume?.episode
                // A series without loaded episodes can still resume from its watch-history card.
                val resumeEntry = if (detail.isSeries && detail.episodes.isEmpty()) {
                    // This lookup only runs for a series with no loaded episodes, where
                    // seriesResume has nothing to match against.
                    Session.visibleWatchEntries.cardOfSeries(detail.id)
                } else {
                    null
                }
                // Label priority: a series with a resume point shows its season and episode, as
                // resume or play by partWay; then a bare history card shows resume; otherwise
                // play.
                val playLabel = if (detail.isSeries && resume != null) {
                    "▶  ${tr(if (resume.partWay) "act_resume" else "act_play")} · S${resume.episode.season} E${resume.episode.number}"
                } else if (resumeEntry != null) {
                    "▶  ${tr("act_resume")}"
                } else {
                    "▶  ${tr("act_play")}"
                }
                // The focus requester is the heroFocus that DetailScreen creates.
                PillButton(
                    playLabel,
                    primary = true,
                    modifier = Modifier.focusRequester(fr),
                    onClick = remember(resume, onPlayDirect, detail, resumeEp, resumeEntry) {
                        {
                            // A card row from seriesResume plays that entry's own title alone. The
                            // empty list sends it through playHero to onPlayDirect.
                            val row = resume?.row
                            if (row != null) {
                                onPlayDirect(row.toTitle(), emptyList(), 0)
                            } else if (detail.episodes.isNotEmpty() && resumeEp != null) {
                                // Queue the whole season of the resumed episode.
                                val seasonEps = detail.episodes.filter { it.season == resumeEp.season }
                                // Every episode of the resumed season is turned into its
                                // episode-view title, in list order.
                                val playlist = seasonEps.map { episodeTitle(detail, it) }
                                // indexOf returns -1 when the episode is not found, and
                                // coerceAtLeast turns that into 0, the start of the season.
                                val idx = seasonEps.indexOf(resumeEp).coerceAtLeast(0)
                                // A non-empty playlist makes playHero call onPlay with a start
                                // position of 0.
                                onPlayDirect(playlist[idx], playlist, idx)
                            } else if (resumeEntry != null) {
                                // A history card with no loaded episodes plays on its own.
                                onPlayDirect(resumeEntry.toTitle(), emptyList(), 0)
                            } else {
                                // With nothing to resume, the title itself plays.
                                onPlayDirect(detail, emptyList(), 0)
                            }
                        }
                    },
                )
                // The favourite state is read during composition, so the button label updates
                // after the toggle triggers recomposition.
                val faved = Session.isFavoriteTitle(detail.id)
                // The message is picked from the current state, so it describes the result of the
                // coming toggle.
                val favMsg = if (faved) {
                    trOr("act_removed_fav", "Removed from Favorites")
                } else {
                    trOr("act_added_fav", "Added to Favorites")
                }
                PillButton(
                    (if (faved) "✓  " else "＋  ") + tr(if (faved) "act_in_fav" else "act_add_fav"),
                    onClick = remember(detail, toast, favMsg) {
                        {
                            // The toggle passes both the id and the display title to the session.
                            Session.toggleFavoriteTitle(detail.id, detail.title)
                            toast.show(favMsg)
                        }
                    },
                )
                // Following works like favourites: the label and the message come from the state
                // before the click.
                val following = Session.isFollowing(detail.id)
                val followMsg = if (following) {
                    trOr("act_unfollowed", "Stopped following")
                } else {
                    trOr("act_followed", "Following — you'll be told about new episodes")
                }
                // The click delegates to toggleFollowAndToast with the fetched state, not a
                // snapshot of detail.
                PillButton(
                    "🔔  " + (if (following) tr("act_following") else tr("act_follow")),
                    onClick = remember(fetched, toast, followMsg) { { toggleFollowAndToast(toast, followMsg, fetched) } },
                )
                // On TV the trailer is offered only when the YouTube app can play it.
                val trailerOnTv = remember { platformIsTelevision && youTubeAppAvailable() }
                // Off TV a trailer id always gives a button. On TV the button also needs the
                // YouTube app, which is checked once and remembered without keys.
                detail.trailerId?.takeIf { !platformIsTelevision || trailerOnTv }?.let { id ->
                    PillButton(
                        "▶  " + tr("act_trailer"),
                        onClick = remember(trailerFailed, id, this@Row, uriHandler) {
                            { openTrailer(id, this@Row, trailerFailed, uriHandler) }
                        },
                    )
                }
                // The label shows whether the title is hidden now, and the click flips that state
                // in the session.
                val hidden = Session.isTitleHidden(detail.id)
                PillButton(
                    if (hidden) "🚫  " + tr("act_hidden") else "⋯  " + tr("act_hide"),
                    onClick = remember(detail) { { Session.toggleHiddenTitle(detail) } },
                )
                // The existing record is read only when downloads are allowed on this device and
                // session.
                val heroDl = if (downloadsSupported() && !Session.urlHidden) Session.downloadFor(detail.id) else null
                // The button is offered when a record already exists, or when the title may be
                // downloaded and its stream has a downloadable source.
                val offerHeroDownload = downloadsSupported() && !Session.urlHidden &&
                    (heroDl != null || canFileDownloadUnder(detail) && downloadableSource(detail.streamUrl) != null)
                if (offerHeroDownload) {
                    val dl = heroDl
                    // The state checks run in the same order as the episode control, but a done
                    // record offers offline play instead of a tick.
                    val dlLabel = when {
                        dl?.done == true -> "▶  " + tr("act_play_offline")
                        dl?.failed == true -> "⚠  " + tr("dl_retry")
                        dl?.queued == true -> "⏳  " + tr("dl_queued_short")
                        dl != null -> tr("dl_downloading") + "  " + (dl.progress * 100).toInt() + "%"
                        else -> "⬇  " + tr("act_download")
                    }
                    // The click goes through playOrDownload, which plays, asks to confirm, or
                    // starts a download.
                    PillButton(
                        dlLabel,
                        onClick = remember(dl, detail, onPlay, confirmMissing, pressDownload) {
                            { playOrDownload(dl, detail, onPlay, pressDownload, confirmMissing) }
                        },
                    )
                }
            }
            // Below the buttons a status panel appears only when a download record exists.
            if (downloadsSupported() && !Session.urlHidden) {
                val dl = Session.downloadFor(detail.id)
                if (dl != null) {
                    Column(Modifier.padding(top = 14.dp).widthIn(max = 420.dp)) {
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The status text follows done, failed, queued, then downloading with
                            // a truncated percentage, and failed is drawn in the danger colour.
                            Text(
                                when {
                                    dl.done -> "✓  " + tr("act_downloaded")
                                    dl.failed -> tr("dl_failed")
                                    dl.queued -> tr("dl_waiting_turn")
                                    else -> tr("dl_downloading") + " " + (dl.progress * 100).toInt() + "%"
                                },
                                style = Type.caption,
                                color = if (dl.failed) Tokens.danger else Tokens.text2,
                            )
                            // The Delete text has its own interaction source so that it shows a
                            // focused style.
                            val delInteraction = remember { MutableInteractionSource() }
                            val delFocused by delInteraction.collectIsFocusedAsState()
                            // Pressing Delete only records the id; the deletion happens in
                            // DetailScreen's dialog.
                            Text(
                                trOr("dl_delete", "Delete"),
                                style = Type.caption,
                                color = if (delFocused) Tokens.accentInk else Tokens.text3,
                                modifier = Modifier
                                    .clip(RoundedCornerShape(Radius.s))
                                    .background(if (delFocused) Tokens.accent else Color.Transparent)
                                    .tvClickable(
                                        delInteraction,
                                        remember(confirmDeleteId, detail) { { selectDeleteId(detail, confirmDeleteId) } },
                                    )
                                    .padding(horizontal = 8.dp, vertical = 4.dp),
                            )
                        }
                        // The progress bar is hidden once the download is done.
                        if (!dl.done) {
                            Box(
                                Modifier.padding(top = 6.dp).fillMaxWidth().height(4.dp)
                                    .clip(RoundedCornerShape(Radius.pill))
                                    .background(Tokens.materialLine)
                            ) {
                                // Progress is clamped before use, so 1.2 fills the track and -0.1
                                // leaves it empty.
                                Box(
                                    Modifier.fillMaxWidth(dl.progress.coerceIn(0f, 1f)).height(4.dp)
                                        .clip(RoundedCornerShape(Radius.pill))
                                        .background(if (dl.failed) Tokens.danger else Tokens.accent)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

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
    // Rows and the hero hand a label (unused here) or a bare title; a lone title plays directly.
    val playRow: (Title, String?, List<Title>, Int) -> Unit = { t2, _, pl, i -> onPlay(t2, pl, i, 0L) }
    // An empty playlist means a single title, which plays directly with no episode and its own
    // title as the label; otherwise it plays in the list from position 0.
    val playHero: (Title, List<Title>, Int) -> Unit = { t2, pl, i ->
        if (pl.isEmpty()) onPlayDirect(t2, null, t2.title) else onPlay(t2, pl, i, 0L)
    }
    val compact = LocalIsCompact.current
    // Being signed out on a series triggers the saved-episodes notice and is one of the conditions
    // that show the about block.
    val signedIn = Session.isSignedIn()
    val toast = rememberToastHost()
    // Keyed on t, so opening another title starts in the loading state again.
    var enriching by remember(t) { mutableStateOf(true) }
    // Full record for the title; starts out as the passed-in one.
    val fetchedState = produceState(initialValue = t, t) {
        // produceState is keyed on t and reruns for a new title, and the flag brackets the
        // suspending enrich call.
        enriching = true
        value = Session.enrich(t)
        enriching = false
    }
    // The state object itself also goes to DetailItem, so click handlers can read the latest
    // value.
    val fetched by fetchedState
    val detail = fetched
    // Related titles start as an empty list, so their row stays hidden until loading finishes.
    val moreLikeThis by produceState(emptyList<Title>(), t) { value = Session.moreLikeThis(t) }
    val savedEpisodesOnly = !signedIn && detail.isSeries

    // Seasons are distinct and sorted: episodes in seasons 2, 1, 2 give [1, 2]. The list is
    // recomputed when detail changes.
    val seasons = remember(detail) { detail.episodes.map { it.season }.distinct().sorted() }
    // The initial value is taken at first composition, often before enrichment, when the list may
    // be empty and the default is 1.
    var selectedSeason by remember(t) { mutableStateOf(seasons.firstOrNull() ?: 1) }
    // Falls back to the first season when the selected one isn't in the list.
    val shownSeason = seasons.firstOrNull { it == selectedSeason } ?: seasons.firstOrNull() ?: 1
    // Title waiting for the user to confirm a download of it.
    val confirmMissingState = remember { mutableStateOf<Title?>(null) }
    var confirmMissing by confirmMissingState
    val confirmDeleteId = remember { mutableStateOf<String?>(null) }
    val trailerFailed = remember { mutableStateOf(false) }
    // The focus requester is attached to the hero's play button.
    val heroFocus = remember { FocusRequester() }
    val uriHandler = LocalUriHandler.current

    // Both messages are resolved during composition and captured by reportDownload.
    val noSpace = tr("download_no_space")
    val noStream = tr("download_no_stream")
    // Only NO_SPACE and NO_STREAM produce a toast; all other results pass without a message, and
    // the Boolean is not consulted.
    val reportDownload: (DownloadStart, Boolean) -> Unit = { result, _ ->
        when (result) {
            DownloadStart.NO_SPACE -> toast.show(noSpace)
            DownloadStart.NO_STREAM -> toast.show(noStream)
            else -> Unit
        }
    }
    // Pressing download calls Session.startDownload directly and reports the result.
    val pressDownload: (Title) -> Unit = { reportDownload(Session.startDownload(it), false) }

    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 18.dp)) {
        item {
            // Resume is computed inside the item from the session's visible watch entries and
            // per-episode progress.
            val resume = seriesResume(detail, Session.visibleWatchEntries) { episodeProgress(detail, it) }
            DetailItem(
                compact, detail, onBack, resume, heroFocus, playHero, toast, fetchedState, playRow,
                confirmMissingState, pressDownload, trailerFailed, uriHandler, confirmDeleteId,
            )
        }
        // The about block appears when signed in, or when any of the synopsis, cast, director or
        // genres is present.
        if (signedIn || detail.synopsis.isNotBlank() || detail.cast.isNotBlank() ||
            detail.director.isNotBlank() || detail.genres.isNotBlank()
        ) {
            // The enriching flag lets AboutBlock show the loading placeholder instead of the
            // missing one.
            item { AboutBlock(fetched, enriching) }
        }
        // The notice waits for enrichment to end, so a series does not show it while its episodes
        // are still loading.
        if (detail.isSeries && detail.episodes.isEmpty() && !enriching) {
            item { EmptyEpisodesNotice() }
        }
        if (detail.episodes.isNotEmpty()) {
            // Season tabs appear only when there is more than one season.
            if (seasons.size > 1) {
                // Selecting a tab writes selectedSeason, which recomputes shownSeason and the rows
                // below.
                item { SeasonTabs(seasons, shownSeason) { selectedSeason = it } }
            }
            item {
                Text(
                    "Episodes  \u00b7  Season $shownSeason",
                    modifier = Modifier.padding(start = stagePad(), top = 10.dp, bottom = 4.dp),
                    color = Tokens.white,
                    style = Type.sectionTitle,
                )
            }
            // Signed-out viewers of a series get an extra note above the episode rows.
            if (savedEpisodesOnly) {
                item { Text(tr("detail_saved_episodes_only")) }
            }
            // The season's episodes keep their order from the full list.
            val seasonEps = detail.episodes.filter { it.season == shownSeason }
            // The playlist is parallel to seasonEps, so a row's index is also its position in the
            // playlist.
            val playlist = seasonEps.map { episodeTitle(detail, it) }
            // Each row receives the whole season playlist, so playing one episode queues the rest
            // of its season.
            itemsIndexed(seasonEps) { index, ep ->
                EpisodeRow(detail, ep, index, playlist, playRow, pressDownload)
            }
        }
        if (moreLikeThis.isNotEmpty()) {
            item {
                // Related titles form a poster rail, and a tap opens the title through onOpen.
                ContentRow(Rail(tr("detail_more_like_this"), CardShape.POSTER, moreLikeThis), onOpen)
            }
        }
    }

    // A local copy keeps a non-null title for the confirm click after the state has been cleared.
    val missing = confirmMissing
    if (missing != null) {
        // Confirming clears the state first and then starts the download, reporting it with the
        // replaced-copy flag set to true.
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
    // A Delete press on the hero waits here for the user's yes.
    getConfirmDeleteId(confirmDeleteId)?.let { id ->
        AlertDialog(
            onDismissRequest = { setConfirmDeleteId(confirmDeleteId, null) },
            text = { Text(trOr("dl_delete", "Delete") + " · " + detail.title) },
            confirmButton = {
                TextButton(onClick = { Session.deleteDownload(id); setConfirmDeleteId(confirmDeleteId, null) }) {
                    // The delete dialog deletes by the stored id, then clears it, which closes the
                    // dialog; cancel or dismiss only clears it.
                    Text(trOr("dl_delete", "Delete"))
                }
            },
            dismissButton = { TextButton(onClick = { setConfirmDeleteId(confirmDeleteId, null) }) { Text(trOr("cancel", "Cancel")) } },
        )
    }
    // The branch shows while the failed flag is true.
    if (getTrailerFailed(trailerFailed)) {
        val message = trOr("dt_trailer_failed", "Couldn't open the trailer")
        // LaunchedEffect(Unit) runs each time this branch enters composition. Resetting the flag
        // removes the branch, so the next failure shows the toast again.
        LaunchedEffect(Unit) { toast.show(message); setTrailerFailed(trailerFailed, false) }
    }
}

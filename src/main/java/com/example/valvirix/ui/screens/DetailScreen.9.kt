package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.DownloadItem
import com.example.valvirix.data.Session
import com.example.valvirix.data.canFileDownloadUnder
import com.example.valvirix.data.downloadableSource
import com.example.valvirix.data.downloadsSupported
import com.example.valvirix.domain.Title
import com.example.valvirix.i18n.tr
import com.example.valvirix.platform.youTubeAppAvailable
import com.example.valvirix.platformIsTelevision
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.MetaChip
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.components.TitleArt
import com.example.valvirix.ui.components.ToastHost
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.components.tvClickable
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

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
    fetched: State<Boolean>,
    onPlay: (Title, List<Title>, Int, String?) -> Unit,
    confirmMissing: MutableState<Boolean>,
    pressDownload: (DownloadItem) -> Unit,
    trailerFailed: MutableState<Boolean>,
    uriHandler: UriHandler,
    confirmDeleteId: MutableState<String?>,
) {
    // Clipping keeps the cropped art and gradients inside the fixed hero height.
    Box(Modifier.fillMaxWidth().height(if (compact) 340.dp else 520.dp).clipToBounds()) {
        TitleArt(detail, Modifier.fillMaxSize(), large = true, crop = true)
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
        // Fades the art into the background toward the bottom so the text over it stays readable.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to Color.Transparent,
                    0.58f to Tokens.bg0.copy(alpha = 0.55f),
                    1f to Tokens.bg0,
                )
            )
        )
        // The left-side scrim is drawn only on wide layouts, where the text column takes the left
        // 40% of the width.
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
            // The text column spans the full width when compact and 40% otherwise.
            Column(Modifier.fillMaxWidth(if (compact) 1f else 0.4f)) {
                Text(
                    buildString {
                        append(if (detail.isSeries()) "Series" else "Movie")
                        if (detail.seasons > 0) {
                            // A zero season count omits this segment. "Seasons" is plural only
                            // above one, for example "3 Seasons" but "1 Season".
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
                        facts.forEach { MetaChip(it) }
                    }
                }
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
            // The number of buttons varies with series, trailer and download state, so the row
            // scrolls horizontally.
            Row(
                Modifier.padding(top = if (compact) 12.dp else 20.dp).horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 12.dp),
            ) {
                val resumeEp = resume?.episode
                // A series without loaded episodes can still resume from its watch-history card.
                val resumeEntry = if (detail.isSeries() && detail.episodes.isEmpty()) {
                    cardOfSeries(Session.visibleWatchEntries, detail.id)
                } else {
                    null
                }
                // The label follows the same precedence as the click handler below, so "Resume" is
                // shown only when a resume target exists.
                val playLabel = if (detail.isSeries() && resume != null) {
                    "▶  ${tr(if (resume.partWay) "act_resume" else "act_play")} · S${resume.episode.season} E${resume.episode.number}"
                } else if (resumeEntry != null) {
                    "▶  ${tr("act_resume")}"
                } else {
                    "▶  ${tr("act_play")}"
                }
                PillButton(
                    playLabel,
                    primary = true,
                    modifier = Modifier.focusRequester(fr),
                    onClick = remember(resume, onPlayDirect, detail, resumeEp, resumeEntry) {
                        {
                            // Precedence is resume row, then loaded season episodes, then
                            // watch-history card, then the title itself. Except for the season
                            // case, playback gets an empty playlist at index 0.
                            val row = resume?.row
                            if (row != null) {
                                onPlayDirect(row.toTitle(), emptyList(), 0)
                            } else if (detail.episodes.isNotEmpty() && resumeEp != null) {
                                // Queue the whole season of the resumed episode.
                                val seasonEps = detail.episodes.filter { it.season == resumeEp.season }
                                val playlist = seasonEps.map { episodeTitle(detail, it) }
                                // indexOf gives -1 when the resumed episode is not in the season
                                // list, so playback starts from the first episode of that season
                                // instead.
                                val idx = seasonEps.indexOf(resumeEp).coerceAtLeast(0)
                                onPlayDirect(playlist[idx], playlist, idx)
                            } else if (resumeEntry != null) {
                                onPlayDirect(resumeEntry.toTitle(), emptyList(), 0)
                            } else {
                                onPlayDirect(detail, emptyList(), 0)
                            }
                        }
                    },
                )
                val faved = Session.isFavoriteTitle(detail.id)
                // The message is chosen from the state before the toggle, so it describes the
                // result of the click. If the title is already a favorite, "Removed" is shown.
                val favMsg = if (faved) {
                    trOr("act_removed_fav", "Removed from Favorites")
                } else {
                    trOr("act_added_fav", "Added to Favorites")
                }
                PillButton(
                    (if (faved) "✓  " else "＋  ") + tr(if (faved) "act_in_fav" else "act_add_fav"),
                    onClick = remember(detail, toast, favMsg) {
                        {
                            Session.toggleFavoriteTitle(detail.id, detail.title)
                            toast.show(favMsg)
                        }
                    },
                )
                val following = Session.isFollowing(detail.id)
                // As with favorites, the message describes the state after the click.
                val followMsg = if (following) {
                    trOr("act_unfollowed", "Stopped following")
                } else {
                    trOr("act_followed", "Following — you'll be told about new episodes")
                }
                PillButton(
                    "🔔  " + (if (following) tr("act_following") else tr("act_follow")),
                    onClick = remember(fetched, toast, followMsg) { { followClicked(toast, followMsg, fetched) } },
                )
                // On TV the trailer is offered only when the YouTube app can play it.
                val trailerOnTv = remember { platformIsTelevision && youTubeAppAvailable() }
                // Off TV the trailer button appears whenever a trailer id exists.
                detail.trailerId?.takeIf { !platformIsTelevision || trailerOnTv }?.let { id ->
                    PillButton(
                        "▶  " + tr("act_trailer"),
                        onClick = remember(trailerFailed, id, this@Row, uriHandler) {
                            { openTrailer(id, this@Row, trailerFailed, uriHandler) }
                        },
                    )
                }
                val hidden = Session.isTitleHidden(detail.id)
                PillButton(
                    if (hidden) "🚫  " + tr("act_hidden") else "⋯  " + tr("act_hide"),
                    onClick = remember(detail) { { Session.toggleHiddenTitle(detail) } },
                )
                // Null whenever downloads are unsupported or URLs are hidden, so the label below
                // falls through to its plain download text only when a new download is possible.
                val heroDl = if (downloadsSupported() && !Session.urlHidden) Session.downloadFor(detail.id) else null
                // && binds tighter than ||, so the button is offered for an existing download, or
                // for a title that can be downloaded and has a downloadable source.
                val offerHeroDownload = downloadsSupported() && !Session.urlHidden &&
                    (heroDl != null || canFileDownloadUnder(detail) && downloadableSource(detail.streamUrl) != null)
                if (offerHeroDownload) {
                    val dl = heroDl
                    // Order matters: done wins over failed, failed over queued. An item that is
                    // none of these counts as in progress.
                    val dlLabel = when {
                        dl?.done == true -> "▶  " + tr("act_play_offline")
                        dl?.failed == true -> "⚠  " + tr("dl_retry")
                        dl?.queued == true -> "⏳  " + tr("dl_queued_short")
                        // Progress is a fraction. For example, 0.426 × 100 = 42.6 truncates to
                        // 42%.
                        dl != null -> tr("dl_downloading") + "  " + (dl.progress * 100).toInt() + "%"
                        else -> "⬇  " + tr("act_download")
                    }
                    PillButton(
                        dlLabel,
                        onClick = remember(dl, detail, onPlay, confirmMissing, pressDownload) {
                            { downloadAction(dl, detail, onPlay, pressDownload, confirmMissing) }
                        },
                    )
                }
            }
            // Same gate as the hero download button, so this status block appears only when a
            // download record exists.
            if (downloadsSupported() && !Session.urlHidden) {
                val dl = Session.downloadFor(detail.id)
                if (dl != null) {
                    Column(Modifier.padding(top = 14.dp).widthIn(max = 420.dp)) {
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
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
                            // The interaction source is remembered so focus survives
                            // recomposition. The Delete label is highlighted while it holds focus.
                            val delInteraction = remember { MutableInteractionSource() }
                            val delFocused by delInteraction.collectIsFocusedAsState()
                            Text(
                                trOr("dl_delete", "Delete"),
                                style = Type.caption,
                                color = if (delFocused) Tokens.accentInk else Tokens.text3,
                                modifier = Modifier
                                    .clip(RoundedCornerShape(Radius.s))
                                    .background(if (delFocused) Tokens.accent else Color.Transparent)
                                    .tvClickable(
                                        delInteraction,
                                        remember(confirmDeleteId, detail) { { confirmDelete(detail, confirmDeleteId) } },
                                    )
                                    .padding(horizontal = 8.dp, vertical = 4.dp),
                            )
                        }
                        // A finished download shows no bar, only the "downloaded" caption.
                        if (!dl.done) {
                            Box(
                                Modifier.padding(top = 6.dp).fillMaxWidth().height(4.dp)
                                    .clip(RoundedCornerShape(Radius.pill))
                                    .background(Tokens.materialLine)
                            ) {
                                // Clamping keeps the fill fraction within 0..1, so an out-of-range
                                // progress value cannot overflow or invert the track.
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

/*
 * Renders the downloads screen as one lazy list built from Session.downloads. The list holds a
 * header with the finished count and size, an info card with free space, an optional low-storage
 * warning and purge summary, then one row per download or an empty placeholder. Rows report taps,
 * retries and remove requests back through callbacks supplied by DownloadsScreen. Deleting,
 * purging and re-downloading a missing copy first set local state that shows a ConfirmDialog, and
 * only the dialog's confirm calls into Session. playTitleForDownload turns a DownloadItem into a
 * playable Title and is shared by opening, retrying, re-downloading and homeCardTitle.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.valvirix.data.DownloadItem
import com.example.valvirix.data.DownloadPurgeResult
import com.example.valvirix.data.Session
import com.example.valvirix.data.WatchEntry
import com.example.valvirix.data.downloadFreeBytes
import com.example.valvirix.data.downloadsSupported
import com.example.valvirix.data.formatBytesCompact
import com.example.valvirix.data.formatDurationShort
import com.example.valvirix.domain.Title
import com.example.valvirix.domain.TitleKind
import com.example.valvirix.i18n.rememberDownloadMessages
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.ToastLayer
import com.example.valvirix.ui.components.rememberToastHost
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.components.tvClickable
import com.example.valvirix.ui.components.entrance
import com.example.valvirix.ui.components.ConfirmDialog
import com.example.valvirix.ui.components.SmallAction
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/** Downloads management, fed by [Session.downloads]. When downloads are not
 *  supported on this platform, only the header and a placeholder are shown. */
@Composable
fun DownloadsScreen(onPlay: (Title) -> Unit) {
    // Only the first download row attaches this requester, so when the list is empty or
    // unsupported nothing holds it and requestFocus can throw; the request is wrapped in
    // runCatching for that case.
    val first = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { first.requestFocus() } }
    val dls = Session.downloads
    val pad = stagePad()
    // Both values are remembered once per screen entry, so the free-space figure does not refresh
    // after a delete or purge made on this screen.
    val supported = remember { downloadsSupported() }
    val free = remember { downloadFreeBytes() }
    var pendingDelete by remember { mutableStateOf<DownloadItem?>(null) }
    var confirmPurge by remember { mutableStateOf(false) }
    var purgeResult by remember { mutableStateOf<DownloadPurgeResult?>(null) }
    // Only finished downloads count toward the header size; partial files are left out.
    val totalBytes = dls.filter { it.done }.sumOf { it.totalBytes }
    val toast = rememberToastHost()
    val dlMsg = rememberDownloadMessages(true)

    // Retrying goes through Session with the download's offline title.
    val retryDownload: (DownloadItem) -> Unit = remember(toast, dlMsg) {
        { d -> toast.show(dlMsg(Session.retryDownload(playTitleForDownload(d)), false)) }
    }
    // Holds the finished download whose file is missing on disk; while it is non-null, the
    // re-download dialog below is shown.
    var missingCopy by remember { mutableStateOf<DownloadItem?>(null) }
    // Opening a finished download plays the offline copy; if the file is gone
    // from disk, offer to download it again.
    val openDownload: (DownloadItem) -> Unit = remember(onPlay) {
        { d ->
            if (d.done) {
                // Taps on unfinished rows do nothing here; their only actions are Retry and
                // remove.
                if (Session.isDownloaded(d.id)) onPlay(playTitleForDownload(d)) else missingCopy = d
            }
        }
    }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = pad, end = pad, top = 60.dp, bottom = 40.dp),
    ) {
        item {
            Row(
                Modifier.padding(bottom = 6.dp),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(tr("dl_title"), style = Type.screenTitle, color = Tokens.white)
                // The count and size appear only when at least one download is finished; three
                // finished items totalling 1.5 GiB read "3 · 1.5 GB".
                if (dls.any { it.done }) {
                    Text(
                        "${dls.count { it.done }} · ${fmtBytes(totalBytes)}",
                        style = Type.caption,
                        color = Tokens.text3,
                        modifier = Modifier.padding(bottom = 4.dp),
                    )
                }
                // Delete-all is offered only where downloads are supported, and it only opens the
                // confirmation; nothing is removed yet.
                if (supported) {
                    Spacer(Modifier.weight(1f))
                    SmallAction(tr("dl_delete_all"), true) {
                        confirmPurge = true
                    }
                }
            }
        }

        // Returning from the LazyColumn builder ends the list after the header and placeholder, so
        // the info card, warnings and rows are never emitted and the first-row focus requester
        // stays unattached.
        if (!supported) { item { EmptyDownloads() }; return@LazyColumn }

        // Free space is appended only when the platform reported a positive value.
        item { InfoCard(tr("dl_info") + if (free > 0) "  ·  " + fmtBytes(free) + " " + tr("dl_free") else "") }

        item { Spacer(Modifier.height(8.dp)) }

        // The warning shows for positive free space under two decimal gigabytes, and the figure is
        // truncated to one decimal. With free = 1_550_000_000, the division by 100_000_000 gives
        // 15, and 15 / 10.0 gives "1.5". Unlike fmtBytes, this divides by powers of ten.
        if (free in 1L until 2_000_000_000L) {
            item {
                Text(
                    "⚠  " + trOr("dl_low_space", "Low storage: only {0} GB free")
                        .replace("{0}", (free / (1_000_000_000L / 10)).let { "${it / 10.0}" }),
                    color = Tokens.danger,
                    fontSize = 13.sp,
                    modifier = Modifier.fillMaxWidth().widthIn(max = 1000.dp).padding(top = 10.dp),
                )
            }
        }

        // The purge summary lives in remembered state, so it stays in the list after the purge
        // until the screen leaves composition or another purge replaces it.
        purgeResult?.let { r ->
            item {
                Text(
                    tr("dl_deleted_all").replace("{0}", "${r.files}").replace("{1}", fmtBytes(r.bytes)),
                    color = Tokens.text2,
                    fontSize = 13.sp,
                    modifier = Modifier.fillMaxWidth().widthIn(max = 1000.dp).padding(top = 10.dp),
                )
            }
        }

        // Only index 0 receives the screen's focus requester, which is the target of the initial
        // focus request.
        if (dls.isEmpty()) { item { EmptyDownloads() } } else {
            itemsIndexed(dls) { i, d ->
                DownloadRow(d, if (i == 0) first else null, openDownload, retryDownload, { pendingDelete = it })
            }
        }
    }

    // Confirming stores the purge result before closing the dialog, so the summary line appears in
    // the same recomposition.
    if (confirmPurge) {
        ConfirmDialog(
            title = tr("dl_delete_all_q"),
            body = tr("dl_delete_all_body"),
            confirmLabel = tr("dl_delete_all"),
            destructive = true,
            onConfirm = { purgeResult = Session.deleteAllDownloads(); confirmPurge = false },
            onDismiss = { confirmPurge = false },
        )
    }

    pendingDelete?.let { d ->
        // Ask the live state, not the snapshot captured when the dialog opened: the
        // copy may have finished while the prompt was up.
        val done = Session.downloadFor(d.id)?.done ?: d.done
        // A finished copy gets delete wording and an unfinished one gets discard wording. Both
        // confirm through the same Session.deleteDownload call and clear pendingDelete, which
        // closes the dialog.
        ConfirmDialog(
            title = if (done) trOr("dl_delete_q", "Delete download?") else tr("dl_discard_q"),
            body = if (done) {
                trOr(
                    "dl_delete_body",
                    "The offline copy is removed from this device. You can download it again later.",
                )
            } else {
                tr("dl_discard_body")
            },
            confirmLabel = if (done) trOr("dl_delete", "Delete") else tr("dl_discard"),
            destructive = true,
            onConfirm = { Session.deleteDownload(d.id); pendingDelete = null },
            onDismiss = { pendingDelete = null },
        )
    }

    // Confirming clears missingCopy first so the dialog closes, then starts a fresh download of
    // the same offline title and reports the outcome in a toast.
    missingCopy?.let { d ->
        ConfirmDialog(
            title = tr("dl_missing_q"),
            body = tr("dl_missing_body"),
            confirmLabel = tr("dl_download_again"),
            onConfirm = {
                missingCopy = null
                toast.show(dlMsg(Session.startDownload(playTitleForDownload(d)), true))
            },
            onDismiss = { missingCopy = null },
        )
    }

    ToastLayer()
}

/**
 * Info banner with a download glyph and the given text, capped at 1000 dp wide like the rest of
 * the list content.
 */
@Composable
private fun InfoCard(text: String) {
    Row(
        Modifier.fillMaxWidth().widthIn(max = 1000.dp).padding(top = 14.dp, bottom = 4.dp)
            .clip(RoundedCornerShape(Radius.m))
            .background(Tokens.bg2)
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text("⬇", fontSize = 18.sp, color = Tokens.accent)
        Text(text, fontSize = 14.sp, color = Tokens.text2)
    }
}

/**
 * Placeholder used both when the list is empty and when downloads are unsupported. It uses the
 * entrance modifier and reserves a fixed 320 dp height.
 */
@Composable
private fun EmptyDownloads() {
    Box(Modifier.entrance().fillMaxWidth().widthIn(max = 1000.dp).height(320.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("⬇", fontSize = 40.sp, color = Tokens.text3)
            Text(tr("dl_empty_title"), style = Type.rowTitle, color = Tokens.white,
                modifier = Modifier.padding(top = 12.dp))
            Text(
                tr("dl_empty_sub"), style = Type.body, color = Tokens.text2, textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 6.dp).widthIn(max = 420.dp),
            )
        }
    }
}

/**
 * One download entry. The whole row is a focusable surface that calls onOpen on click, and
 * separate Retry (failed only) and remove buttons hold their own focus. focusZone is attached only
 * when non-null, so only the row given it can take the initial focus.
 */
@Composable
internal fun DownloadRow(
    d: DownloadItem,
    focusZone: FocusRequester?,
    onOpen: (DownloadItem) -> Unit,
    onRetry: (DownloadItem) -> Unit,
    onConfirmDelete: (DownloadItem) -> Unit,
) {
    val shape = RoundedCornerShape(Radius.m)
    FocusSurface(
        shape = shape,
        modifier = Modifier.fillMaxWidth().widthIn(max = 1000.dp).padding(top = 6.dp)
            .then(if (focusZone != null) Modifier.focusRequester(focusZone) else Modifier),
        focusScale = 1.01f,
        onClick = { onOpen(d) },
    ) {
        Row(
            Modifier.fillMaxWidth().padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val compact = LocalIsCompact.current
            val tw = if (compact) 110.dp else 150.dp
            val th = if (compact) 62.dp else 84.dp
            Box(
                Modifier.width(tw).height(th).clip(RoundedCornerShape(Radius.s))
                    .background(Brush.linearGradient(listOf(Tokens.accent2, Tokens.bg3))),
                contentAlignment = Alignment.Center,
            ) {
                // Glyph precedence matches the status below: done wins over failed, failed over
                // queued, and anything else is shown as downloading.
                Text(if (d.done) "▶" else if (d.failed) "!" else if (d.queued) "⏳" else "⬇", fontSize = 22.sp, color = Color.White)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    d.title,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = Tokens.white,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (d.episodeLabel.isNotBlank()) {
                    Text(d.episodeLabel, fontSize = 14.sp, color = Tokens.text2, maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 2.dp))
                }
                // The remaining-time template is looked up once per row and its {0} is filled with
                // the formatted ETA.
                val eta = tr("dl_left")
                // Branch order matters: a done item is never reported as failed or queued, and the
                // byte-progress line requires a known total.
                val status = when {
                    d.done -> tr("dl_ready") + " · " + fmtBytes(d.totalBytes)
                    // A failed download with partial bytes shows how far it got and
                    // that it can be resumed.
                    d.failed -> if (d.downloadedBytes > 0 && d.totalBytes > 0) {
                        // Percentages truncate through toInt, so a progress of 0.456 shows 45%.
                        tr("dl_failed") + " · " + "${(d.progress * 100).toInt()}% · ${tr("dl_resume_hint")}"
                    } else {
                        tr("dl_failed")
                    }
                    // Queued jobs are waiting their turn.
                    d.queued -> tr("dl_waiting_turn")
                    // Speed is appended only when positive and time left only when non-negative,
                    // so a negative etaSeconds hides that part. With progress 0.25, 256 MiB of 1
                    // GiB reads "25%  ·  256 MB / 1.0 GB".
                    d.totalBytes > 0 -> buildString {
                        append(tr("dl_downloading")); append(" · ${(d.progress * 100).toInt()}%  ·  ${fmtBytes(d.downloadedBytes)} / ${fmtBytes(d.totalBytes)}")
                        if (d.speedBytesPerSec > 0) append("  ·  ${formatBytesCompact(d.speedBytesPerSec)}/s")
                        if (d.etaSeconds >= 0) append("  ·  ${eta.replace("{0}", formatDurationShort(d.etaSeconds))}")
                    }
                    else                   -> tr("dl_starting")
                }
                Text(
                    status,
                    fontSize = 13.sp,
                    color = if (d.failed) Tokens.danger else Tokens.text3,
                    modifier = Modifier.padding(top = 5.dp),
                )
                // The progress bar shows only for queued or running downloads.
                if (!d.done && !d.failed) {
                    Box(
                        Modifier.padding(top = 8.dp).fillMaxWidth().height(5.dp)
                            .clip(RoundedCornerShape(3.dp)).background(Tokens.bg3),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Box(
                            Modifier.fillMaxHeight().fillMaxWidth(d.progress.coerceAtLeast(0.02f))
                                .background(Tokens.accent, RoundedCornerShape(3.dp)),
                        )
                    }
                }
            }
            // Failed downloads get a Retry button.
            if (d.failed) {
                // These remembers sit inside the failed branch, so the Retry button's interaction
                // state is created when the item fails and dropped once it no longer is.
                val retryInteraction = remember { MutableInteractionSource() }
                val retryFocused by retryInteraction.collectIsFocusedAsState()
                Box(
                    Modifier.clip(RoundedCornerShape(Radius.pill)).background(Tokens.accent)
                        .then(if (retryFocused) Modifier.border(2.dp, Tokens.focusRing, RoundedCornerShape(Radius.pill)) else Modifier)
                        .tvClickable(retryInteraction, onClick = { onRetry(d) })
                        .padding(horizontal = 14.dp, vertical = 9.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        trOr("dl_retry", "Retry"),
                        color = Tokens.accentInk,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            // Remove this download (confirmed): discard a partial or delete the file.
            val removeInteraction = remember { MutableInteractionSource() }
            // The remove button shows for every item, finished or not, and only asks for
            // confirmation through onConfirmDelete.
            val removeFocused by removeInteraction.collectIsFocusedAsState()
            Box(
                Modifier.size(40.dp).clip(CircleShape)
                    .background(Tokens.materialLine)
                    .then(if (removeFocused) Modifier.border(2.dp, Tokens.focusRing, CircleShape) else Modifier)
                    .tvClickable(removeInteraction, onClick = { onConfirmDelete(d) }),
                contentAlignment = Alignment.Center,
            ) {
                Text("✕", color = Color.White, fontSize = 18.sp)
            }
        }
    }
}

/**
 * Builds a playable Title from a download. The id, title, subtitle, stream URL and poster come
 * from the item, the remaining fields are fixed, and every download is treated as a movie.
 * Opening, retrying and re-downloading on this screen, as well as homeCardTitle, all go through
 * it, so each gets the same Title.
 */
fun playTitleForDownload(d: DownloadItem): Title = Title(
    id = d.id,
    title = d.title,
    kind = TitleKind.MOVIE,
    year = 0,
    genres = "",
    runtime = "Offline",
    gradientFrom = 0xFF223D16,
    gradientTo = 0xFF0A130A,
    subtitle = d.subtitle,
    streamUrl = d.url,
    posterUrl = d.posterUrl,
)

/**
 * Resolves the title for a home card route. It returns null in kids mode or for a blank route.
 * Otherwise a watch-history entry with that id wins, a download is used only if it is finished,
 * and null is returned when neither matches.
 */
fun homeCardTitle(
    route: String,
    watchEntries: List<WatchEntry>,
    downloads: List<DownloadItem>,
    kidsMode: Boolean,
): Title? {
    if (kidsMode || route.isBlank()) return null
    watchEntries.firstOrNull { it.id == route }?.let { return it.toTitle() }
    return downloads.firstOrNull { it.id == route && it.done }?.let { playTitleForDownload(it) }
}

/**
 * Formats sizes in binary units (1 MB = 1_048_576 bytes), truncating rather than rounding; zero or
 * a negative size gives "0 MB".
 */
private fun fmtBytes(b: Long): String {
    if (b <= 0) return "0 MB"
    val mb = b.toDouble() / 1_048_576.0
    // At 1024 MB or more it shows one decimal of GB: 1_610_612_736 bytes is 1536 MB, and 1536 /
    // 1024 × 10 = 15 gives "1.5 GB". Below that it shows whole MB, so 1023.9 MB reads "1023 MB".
    return if (mb >= 1024) "${(mb / 1024 * 10).toLong() / 10.0} GB" else "${mb.toLong()} MB"
}

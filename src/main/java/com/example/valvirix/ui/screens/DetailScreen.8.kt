package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.UriHandler
import com.example.valvirix.data.DownloadItem
import com.example.valvirix.data.DownloadStart
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Episode
import com.example.valvirix.domain.Title
import com.example.valvirix.platformIsTelevision
import com.example.valvirix.platform.openInYouTubeApp
import com.example.valvirix.platform.youTubeWatchUrl
import com.example.valvirix.ui.components.ToastHost

// State read and write helpers for the detail screen, plus the handlers for play, download,
// follow, delete confirmation and trailer opening, together with small focus and progress helpers.
internal fun isDeleteFocused(delFocused: State<Boolean>) = delFocused.value

internal fun getDownloadOutcome(downloadOutcome: MutableState<DownloadStart?>) = downloadOutcome.value

internal fun setDownloadOutcome(downloadOutcome: MutableState<DownloadStart?>, start: DownloadStart?) {
    downloadOutcome.value = start
}

internal fun getConfirmDeleteId(confirmDeleteId: MutableState<String?>) = confirmDeleteId.value

internal fun setConfirmDeleteId(confirmDeleteId: MutableState<String?>, id: String?) {
    confirmDeleteId.value = id
}

internal fun getConfirmMissing(confirmMissing: MutableState<Title?>) = confirmMissing.value

internal fun setConfirmMissing(confirmMissing: MutableState<Title?>, title: Title?) {
    confirmMissing.value = title
}

internal fun getTrailerFailed(trailerFailed: MutableState<Boolean>) = trailerFailed.value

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

internal fun setSelectedSeason(selectedSeason: MutableState<Int>, season: Int) {
    selectedSeason.value = season
}

/** Resume fraction for one episode, keyed by title id, season and episode number. */
internal fun episodeProgress(detail: Title, ep: Episode): Float =
    Session.progressFraction(
        "${detail.id}_s${ep.season}e${ep.number}"
    )

/** File name of a link without its extension, e.g. ".../1/1.mp4" → "1". */
internal fun episodeStem(link: String?): String? =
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
    // The episode argument is always null here. The playlist and index select what plays.
    onPlay(t2, null, pl, i)
}

internal fun reportDownloadResult(
    toast: ToastHost,
    downloadMessage: (DownloadStart, Boolean) -> String,
    downloadOutcome: MutableState<DownloadStart?>,
    result: DownloadStart,
    replacedMissingCopy: Boolean
) {
    when (result) {
        // These two results are kept in downloadOutcome instead of being toasted. Every other
        // result becomes a toast message.
        DownloadStart.NO_SPACE, DownloadStart.NO_STREAM ->
            setDownloadOutcome(downloadOutcome, result)
        else -> toast.show(downloadMessage(result, replacedMissingCopy))
    }
}

/**
 * Both reports made here pass false for replacedMissingCopy.
 */
internal fun downloadOrConfirm(
    reportDownload: (DownloadStart, Boolean) -> Unit,
    confirmMissing: MutableState<Title?>,
    target: Title
) {
    val item = Session.downloadFor(target.id)
    // Branch order matters: the missing-file case must be tested before ALREADY_DOWNLOADED, since
    // both match a done record. A null item means no record, so it falls through to a fresh
    // download.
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
    // The toggle uses the title value current at the moment of the call.
    Session.toggleFollow(fetched.value)
    toast.show(followMsg)
}
internal fun openTrailer(
    id: String,
    rowScope: RowScope,
    trailerFailed: MutableState<Boolean>,
    uriHandler: UriHandler
) {
    if (platformIsTelevision) {
        // openInYouTubeApp reports success as true, so a successful open also clears an earlier
        // failure flag.
        setTrailerFailed(trailerFailed, !openInYouTubeApp(id))
    } else {
        // Exceptions from openUri are caught here. A success leaves trailerFailed unchanged, so an
        // earlier failure stays set on this path.
        runCatching { uriHandler.openUri(youTubeWatchUrl(id)) }
            .onFailure { setTrailerFailed(trailerFailed, true) }
    }
}

internal fun playOrDownload(
    dl: DownloadItem?,
    detail: Title,
    onPlay: (Title, Episode?, List<Episode>, Int) -> Unit,
    pressDownload: (Title) -> Unit,
    confirmMissing: MutableState<Title?>
) {
    // The missing-file check must stay ahead of the play branch, because both match a done record.
    when {
        // Download marked done but its file is gone: confirm before
        // replacing the record.
        dl?.done == true && !Session.isDownloaded(detail.id) -> setConfirmMissing(confirmMissing, detail)
        // A present, finished download plays the title directly, with no episode, an empty
        // playlist and index 0.
        dl?.done == true -> onPlay(detail, null, emptyList(), 0)
        else -> pressDownload(detail)
    }
}

internal fun selectDeleteId(
    detail: Title,
    confirmDeleteId: MutableState<String?>
) {
    // This only records which id awaits confirmation. Nothing is deleted here.
    setConfirmDeleteId(confirmDeleteId, detail.id)
}

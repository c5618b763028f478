package com.example.valvirix.i18n

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.valvirix.data.DownloadStart

/**
 * Maps a [DownloadStart] outcome to the translation key of the line shown to the user.
 * [replacedMissingCopy] picks the "file was missing — re-downloaded" variant
 * of the fresh-queue messages. Pure function of [result] + [replacedMissingCopy] + [onDownloadsScreen].
 *
 * [replacedMissingCopy] only applies to [DownloadStart.STARTED]/[DownloadStart.QUEUED].
 * The other outcomes ignore the flag and keep their single wording.
 */
fun downloadStartKey(
    result: DownloadStart,
    replacedMissingCopy: Boolean = false,
    // [onDownloadsScreen] picks the "here" variants of the
    // already_downloading/already_downloaded/started keys. When false the keys
    // resolve to the base wording.
    onDownloadsScreen: Boolean = false,
): String = when (result) {
    DownloadStart.ALREADY_QUEUED -> "dl_waiting_turn"
    DownloadStart.ALREADY_DOWNLOADING ->
        if (onDownloadsScreen) "dl_already_downloading_here" else "dl_already_downloading"
    DownloadStart.ALREADY_DOWNLOADED ->
        if (onDownloadsScreen) "dl_already_downloaded_here" else "dl_already_downloaded"
    // The missing-copy check runs first, so it overrides the downloads-screen variant for STARTED.
    DownloadStart.STARTED ->
        if (replacedMissingCopy) "dl_copy_missing_redownload"
        else if (onDownloadsScreen) "dl_started_here" else "dl_started_toast"
    // QUEUED has no "here" variant, so onDownloadsScreen has no effect on it.
    DownloadStart.QUEUED ->
        if (replacedMissingCopy) "dl_copy_missing_redownload" else "dl_queued_toast"
    DownloadStart.RESUMED -> "dl_resumed_toast"
    DownloadStart.UNSUPPORTED -> "dl_unsupported"
    DownloadStart.NO_STREAM -> "dl_no_stream_toast"
    DownloadStart.NO_SPACE -> "dl_no_space_toast"
}

/**
 * Same key choice as downloadStartKey, resolved in the given language.
 */
fun downloadStartMessage(
    lang: Language,
    result: DownloadStart,
    replacedMissingCopy: Boolean = false,
    onDownloadsScreen: Boolean = false,
): String = translate(lang, downloadStartKey(result, replacedMissingCopy, onDownloadsScreen))

/**
 * Composable shorthand: binds [downloadStartMessage] to the current [LocalLanguage]
 * so a caller needs only `val dlMsg = rememberDownloadMessages()` and then
 * `dlMsg(result, replacedMissingCopy)`.
 */
@Composable
fun rememberDownloadMessages(
    onDownloadsScreen: Boolean = false,
): (DownloadStart, Boolean) -> String {
    val lang = LocalLanguage.current
    // Keyed on both values so a language switch or a different screen flag builds a new lambda
    // instead of translating with the old captured ones.
    return remember(lang, onDownloadsScreen) {
        { result: DownloadStart, replaced: Boolean -> downloadStartMessage(lang, result, replaced, onDownloadsScreen) }
    }
}

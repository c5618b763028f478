package com.example.valvirix.data

import com.example.valvirix.domain.Episode
import com.example.valvirix.domain.Title

private val EPISODE_DOWNLOAD_ID = Regex("_s(\\d+)e(\\d+)$")

fun episodeLabelFromId(id: String): String {
    val m = EPISODE_DOWNLOAD_ID.find(id) ?: return ""
    return "S" + m.groupValues[1] + " \u00B7 E" + m.groupValues[2]
}

fun downloadGate(existing: DownloadItem?, copyPresent: (DownloadItem) -> Boolean): DownloadGate = when {
    existing == null -> DownloadGate.NEW
    // Done checks come first. A finished row with its file gone becomes STALE and is downloaded
    // again, replacing it.
    existing.done -> if (copyPresent(existing)) DownloadGate.ALREADY_DOWNLOADED else DownloadGate.STALE
    existing.failed -> DownloadGate.RESUME
    existing.queued -> DownloadGate.WAITING
    else -> DownloadGate.RUNNING
}

fun planDownloadStart(
    existing: DownloadItem?,
    streamUrl: String?,
    freeBytes: Long,
    copyPresent: (DownloadItem) -> Boolean,
): DownloadPlan = when (val gate = downloadGate(existing, copyPresent)) {
    DownloadGate.ALREADY_DOWNLOADED -> DownloadPlan.Refuse(DownloadStart.ALREADY_DOWNLOADED)
    DownloadGate.WAITING -> DownloadPlan.Refuse(DownloadStart.ALREADY_QUEUED)
    DownloadGate.RUNNING -> DownloadPlan.Refuse(DownloadStart.ALREADY_DOWNLOADING)
    DownloadGate.RESUME -> DownloadPlan.Resume
    DownloadGate.NEW, DownloadGate.STALE -> {
        val source = downloadableSource(streamUrl)
        when {
            source == null -> DownloadPlan.Refuse(DownloadStart.NO_STREAM)
            // Unknown free space (<=0) stays tappable; a known-but-short volume refuses.
            freeBytes in 1L..<DOWNLOAD_MIN_FREE_BYTES -> DownloadPlan.Refuse(DownloadStart.NO_SPACE)
            else -> DownloadPlan.Fresh(source, replacesMissingCopy = gate == DownloadGate.STALE)
        }
    }
}

/**
 * The live URL a new queue entry fetches from. Returns null unless it is a
 * real http(s) stream; HLS manifests (.m3u8) are rejected.
 */
fun downloadableSource(url: String?): String? {
    val trimmed = url?.trim().orEmpty()
    if (!trimmed.startsWith("http://", ignoreCase = true) && !trimmed.startsWith("https://", ignoreCase = true)) return null
    // The query is cut first, so "list.m3u8?token=1" is still rejected.
    if (trimmed.substringBefore('?').endsWith(".m3u8", ignoreCase = true)) return null
    return trimmed
}

/**
 * A warm stored link may only be swapped for the freshly-resolved one when both
 * point at the same file on the same host and that file is addressed by its
 * final path segment ("/movie/u/p/123.ts" with only the credentials switched).
 */
fun downloadLinkRefreshable(stored: String, fresh: String): Boolean {
    val a = linkOrigin(stored) ?: return false
    val b = linkOrigin(fresh) ?: return false
    val fileA = linkLastSegment(stored)
    // An empty last segment (no path) never matches. Otherwise two bare hosts would count as the
    // same file.
    return a == b && fileA.isNotEmpty() && fileA == linkLastSegment(fresh)
}

/** scheme://host:port, lowercased, userinfo dropped; the default port (:80 for http, :443 for https) is removed. */
private fun linkOrigin(url: String): String? {
    val trimmed = url.trim()
    val scheme = trimmed.substringBefore("://", "").lowercase()
    if (scheme != "http" && scheme != "https") return null
    // Taking the part after the last '@' drops any user:pass@ userinfo before comparing hosts.
    val authority = trimmed.substringAfter("://").substringBefore('/').substringBefore('?').substringBefore('#').substringAfterLast('@').lowercase()
    if (authority.isEmpty()) return null
    val port = if (scheme == "http") ":80" else ":443"
    // "h:443" under https becomes "h", so explicit and implied default ports compare equal.
    return scheme + "://" + authority.removeSuffix(port)
}

private fun linkLastSegment(url: String): String = url.trim().substringAfter("://").substringBefore('?').substringBefore('#').substringAfter('/', "").trimEnd('/').substringAfterLast('/')

/**
 * The saved copy to PLAY for [id]. Exact id matches win; when none exists, a
 * finished row whose stored URL is the same stream (see [sameDownloadStream])
 * is used instead.
 */
fun savedCopyFor(id: String, streamUrl: String?, rows: List<DownloadItem>, xtream: Boolean): DownloadItem? {
    // An exact id match wins over any other finished row with the same stream.
    rows.firstOrNull { it.id == id && it.done }?.let { return it }
    if (streamUrl.isNullOrBlank()) return null
    return rows.firstOrNull { it.done && sameDownloadStream(it.url, streamUrl, xtream) }
}

/**
 * The URL playback should open. On a saved copy this hands back the secured
 * wrapper for that id, otherwise the title's stream URL. Live TV never matches
 * a downloaded file.
 */
fun playbackUrlFor(t: Title, rows: List<DownloadItem>, xtream: Boolean): String {
    // Live titles never resolve to a saved copy.
    val saved = if (t.maturity == "LIVE") null else savedCopyFor(t.id, t.streamUrl, rows, xtream)
    return if (saved != null) ENCRYPTED_DOWNLOAD_SCHEME + saved.id else t.streamUrl.orEmpty()
}

/**
 * Path+query equality (identical lookups) plus the numeric-path fallback that
 * lets an Xtream episode id and a bare episode number resolve to the same VOD
 * file ({DNS}/series/u/p/EPISODE_ID.ext vs {DNS}/series/u/p/EPISODE_NUMBER.ext).
 */
fun sameDownloadStream(a: String, b: String, xtream: Boolean): Boolean {
    val origin = linkOrigin(a) ?: return false
    if (origin != linkOrigin(b)) return false
    val restA = linkRest(a)
    // Identical path and query always match, even when the Xtream fallback is off.
    if (restA == linkRest(b)) return true
    if (!xtream) return false
    val keyA = xtreamVodKey(a) ?: return false
    return keyA == xtreamVodKey(b)
}

/** Everything after the authority: "/path?query". */
private fun linkRest(url: String): String = url.trim().substringAfter("://").substringBefore('#').let { rest -> rest.indexOfFirst { c -> c == '/' || c == '?' }.let { idx -> if (idx < 0) "" else rest.substring(idx) } }

// {optional prefix}/movie|series/{user}/{pass}/{id}[.ext] — the Xtream VOD lookup shape.
// Live (/user/pass/id) and catchup (/timeshift/user/pass/...) never match.
private val XTREAM_VOD_PATH = Regex("^(.*)/(movie|series)/[^/]+/[^/]+/(\\d+)(\\.[^/]*)?$")

private fun xtreamVodKey(url: String): String? {
    val path = "/" + url.trim().substringAfter("://").substringBefore('#').substringBefore('?').substringAfter('/', "")
    val m = XTREAM_VOD_PATH.find(path) ?: return null
    // The key drops user, password and extension, so "/series/u/p/77.mkv" and "/series/v/q/77.ts"
    // both give "/series/77". Any path prefix before /series/ stays in the key.
    return m.groupValues[1] + "/" + m.groupValues[2] + "/" + m.groupValues[3]
}

/** True for rows that represent a single episode file rather than a movie/show. */
fun isEpisodeDownloadId(id: String): Boolean = EPISODE_DOWNLOAD_ID.containsMatchIn(id)

/**
 * Rebuild the playable episode list from saved copies so a downloaded show opens
 * (tap to play offline). Only rows that actually downloaded an episode
 * ("${seriesId}_s{S}e{N}" with a saved file) count -- never the bare show row,
 * a season shell, or a failed attempt. The episode title is taken from the
 * download row's subtitle.
 */
fun savedEpisodesFor(
    seriesId: String,
    rows: List<DownloadItem>,
): List<Episode> = rows
    .asSequence()
    .filter { it.done }
    .mapNotNull { row -> savedEpisodeFromRow(seriesId, row) }
    .distinctBy { it.season to it.number }
    .sortedWith(compareBy({ it.season }, { it.number }))
    .toList()

private fun savedEpisodeFromRow(
    seriesId: String,
    row: DownloadItem,
): Episode? {
    val m = EPISODE_DOWNLOAD_ID.find(row.id) ?: return null
    val season = m.groupValues[1].toIntOrNull() ?: return null
    val number = m.groupValues[2].toIntOrNull() ?: return null
    // Rebuilding the id from the parsed integers rejects rows of another series sharing the suffix
    // and zero-padded ids. "x_s01e02" parses to 1 and 2, and "x_s1e2" no longer matches.
    if (row.id != "${seriesId}_s${season}e$number") return null
    // The limit of 3 keeps any later separators inside the title. "S1 · E2 · Pilot · Part 1"
    // yields "Pilot · Part 1". With fewer than three parts the title is empty.
    val title = row.subtitle.split(" \u00B7 ", limit = 3).getOrNull(2).orEmpty()
    return Episode(number, title, "", "", streamUrl = row.url, season = season)
}

/** Fill a series detail's (often empty) episode list from saved copies; other titles pass through. */
fun withSavedEpisodes(
    detail: Title,
    rows: List<DownloadItem>,
): Title {
    if (!detail.isSeries || detail.episodes.isNotEmpty()) return detail
    // The return inside ifEmpty leaves the function, so no saved episodes means the detail comes
    // back unchanged, not copied with an empty list.
    return detail.copy(episodes = savedEpisodesFor(detail.id, rows).ifEmpty { return detail })
}

/**
 * The stream URL to fall back to over the network, or null when there is none:
 * empty, an encrypted download wrapper, no scheme, or a local file/content URI.
 */
fun networkFallbackFor(streamUrl: String?): String? {
    val u = streamUrl?.trim().orEmpty()
    // The wrapper scheme addresses a local copy, so it is never offered as a network fallback.
    if (u.isEmpty() || u.startsWith(ENCRYPTED_DOWNLOAD_SCHEME)) return null
    val scheme = u.substringBefore("://", "").lowercase()
    return u.takeIf { scheme.isNotEmpty() && scheme != "file" && scheme != "content" }
}

// Generic player messages that say nothing beyond the recovery sentence.
val COPY_GENERIC_ERRORS = setOf(
    "This download can't be opened.",
    "VLC could not open this download.",
    "Playback error. Stream may be down or use unsupported codec.",
)
const val COPY_KEY_UNREADABLE_ERROR = "This download can't be opened on this device."

/**
 * Classifies the engine error shown under the recovery sentence: empty text and
 * generic player messages give NONE, the key-unreadable sentence is reported
 * separately as KEY_UNREADABLE, anything else is ENGINE_TEXT.
 */
fun savedCopyErrorDetail(engineError: String?): SavedCopyErrorDetail {
    val e = engineError?.trim().orEmpty()
    return when {
        // Input is trimmed before matching, so surrounding whitespace still counts as the generic
        // or key sentence.
        e.isEmpty() || e in COPY_GENERIC_ERRORS -> SavedCopyErrorDetail.NONE
        e == COPY_KEY_UNREADABLE_ERROR -> SavedCopyErrorDetail.KEY_UNREADABLE
        else -> SavedCopyErrorDetail.ENGINE_TEXT
    }
}

/** Series rows download only as single episodes; a "movie_" row pointing at a /series/ stream does not download. */
fun canFileDownloadUnder(t: Title): Boolean {
    if (t.isSeries) return isEpisodeDownloadId(t.id)
    // A movie id whose stream is a /series/ URL is refused; every other non-series title may
    // download.
    if (t.id.startsWith("movie_") && t.streamUrl?.contains("/series/") == true) return false
    return true
}

/**
 * Plain movie rows store no subtitle.
 */
fun downloadSubtitleFor(t: Title): String =
    if (!t.isSeries && !isEpisodeDownloadId(t.id)) "" else t.subtitle

/** Where the encrypted copy for [id] lives, or null when the downloads directory is unknown. */
fun downloadCanonicalPath(id: String): String? = downloadsDirPath()?.let { "$it/$id.enc" }

fun downloadCopyPresent(item: DownloadItem): Boolean {
    // The canonical path under the downloads directory is preferred. The stored path is used only
    // when that directory is unknown.
    val path = downloadCanonicalPath(item.id) ?: item.path
    return downloadCopyComplete(path, copyExpectedBytes(item))
}

/**
 * Size a complete copy must have. A finished row that stopped well short of its
 * total is treated as a legacy copy and checked against its downloaded bytes.
 */
fun copyExpectedBytes(item: DownloadItem): Long {
    // The ratio product is a Double, so the comparison is fractional. A finished row with total
    // 1,000,000 and downloaded 970,000 is under 980,000, so 970,000 is the size expected.
    val legacyShaped = item.done && item.totalBytes > 0L && item.downloadedBytes > 0L &&
        item.downloadedBytes < item.totalBytes * ENGINE_NEAR_COMPLETE
    return if (legacyShaped) item.downloadedBytes else item.totalBytes
}

/**
 * Launch-time cleanup: a finished row whose file is missing gets one miss of
 * grace and is dropped on the next; a finished row whose file is present has
 * its miss streak reset; rows left downloading or queued become failed.
 */
fun reconcileDownloadsAtLaunch(
    items: List<DownloadItem>,
    fileExists: (String) -> Boolean = ::downloadFileExists,
): List<DownloadItem> = items.mapNotNull { d ->
    when {
        // The first miss sets the streak to 1 and keeps the row. A second consecutive miss drops
        // it, so one failed file check never loses a download.
        d.done && !fileExists(d.path) -> if (d.missStreak >= 1) null else d.copy(missStreak = d.missStreak + 1)
        d.done -> if (d.missStreak == 0) d else d.copy(missStreak = 0)
        d.state == "downloading" || d.state == "queued" -> d.copy(state = "failed")
        else -> d
    }
}

/** Seconds left at the current speed, or -1 when unknown or beyond [MAX_DOWNLOAD_ETA_SECONDS]. */
fun downloadEtaSeconds(remainingBytes: Long, bytesPerSec: Long): Long {
    if (remainingBytes <= 0L || bytesPerSec <= 0L) return -1L
    // Integer division truncates: 1,500 bytes at 1,000 per second is 1 second. 90,000 seconds
    // exceeds the one-day cap and gives -1.
    val seconds = remainingBytes / bytesPerSec
    return if (seconds > MAX_DOWNLOAD_ETA_SECONDS) -1L else seconds
}

fun formatBytesCompact(bytes: Long): String = when {
    bytes <= 0L -> ""
    // Dividing before the Double step truncates to one decimal: 1,234,567,890 gives "1.2 GB".
    bytes >= 1_000_000_000L -> "${bytes / 100_000_000L / 10.0} GB"
    bytes >= 1_000_000L -> "${bytes / 1_000_000L} MB"
    bytes >= 1_000L -> "${bytes / 1_000L} KB"
    else -> "$bytes B"
}

/** "1h 05m", "3m 07s" or "42s"; empty for negative input. */
fun formatDurationShort(seconds: Long): String {
    if (seconds < 0L) return ""
    // Zero is shown as "1s", never "0s". 3,907 gives "1h 05m".
    val s = seconds.coerceAtLeast(1L)
    val h = s / 3600
    val m = s % 3600 / 60
    val sec = s % 60
    fun two(n: Long): String = if (n < 10L) "0$n" else n.toString()
    return when {
        h > 0L -> "${h}h ${two(m)}m"
        m > 0L -> "${m}m ${two(sec)}s"
        else -> "${sec}s"
    }
}

internal const val ENCRYPTED_DOWNLOAD_SCHEME = "streameowdl://"

/** Fraction of the total below which a finished row counts as a legacy copy. */
private const val ENGINE_NEAR_COMPLETE = 0.98

/** Refuse a new download when the volume has less than this free. */
const val DOWNLOAD_MIN_FREE_BYTES = 1L * 1000 * 1000 * 1000
/** Low-space threshold, above the hard floor. */
const val DOWNLOAD_LOW_SPACE_BYTES = 2L * 1000 * 1000 * 1000
/** ETAs past a day mean the speed estimate is noise — show nothing rather than "14d left". */
private const val MAX_DOWNLOAD_ETA_SECONDS = 24L * 3600

const val DOWNLOADS_ROUTE = "downloads"

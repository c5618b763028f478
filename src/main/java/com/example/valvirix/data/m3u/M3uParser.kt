package com.example.valvirix.data.m3u

/**
 * Parser for the extended M3U playlist format (`#EXTM3U` / `#EXTINF`).
 *
 * Pure and synchronous: it accepts raw text or lines and returns a list.
 *
 * Recognised `#EXTINF` attributes: `tvg-logo`, `group-title`, `tvg-id`, `tvg-name`.
 * Everything after the first comma outside quoted attribute values is treated as the display name.
 */
object M3uParser {

    // Attribute names are matched case-insensitively; a blank value counts as absent.
    private val logoRe = Regex("""tvg-logo="([^"]*)"""", RegexOption.IGNORE_CASE)
    private val groupRe = Regex("""group-title="([^"]*)"""", RegexOption.IGNORE_CASE)
    private val idRe = Regex("""tvg-id="([^"]*)"""", RegexOption.IGNORE_CASE)
    /** Display name as often set separately from the trailing-comma name. */
    private val nameAttrRe = Regex("""tvg-name="([^"]*)"""", RegexOption.IGNORE_CASE)

    /**
     * Parse an extended-M3U document.
     * @return entries in document order; malformed or empty input yields an empty list.
     */
    fun parse(text: String): List<M3uEntry> = parse(text.lineSequence())

    /**
     * Parse a line sequence without materializing the whole document; only the result
     * list grows.
     */
    fun parse(lines: Sequence<String>): List<M3uEntry> {
        val out = Streaming()
        lines.forEach { out.accept(it) }
        return out.finish()
    }

    /** Line-at-a-time builder for streaming imports. */
    class Streaming {
        private val out = ArrayList<M3uEntry>()
        private var pending: ExtInf? = null

        val count: Int get() = out.size

        fun accept(rawLine: String) {
            // Kotlin's trim does not remove U+FEFF, so a BOM on the first line is stripped
            // separately; otherwise a leading #EXTINF there would not match.
            val line = rawLine.trim().removePrefix("\uFEFF")
            if (line.isEmpty()) return
            when {
                // A later #EXTINF replaces one still waiting, so only the last one before a URL is
                // used.
                line.startsWith("#EXTINF", ignoreCase = true) -> pending = parseExtInf(line)
                // Other directives between an #EXTINF and its URL leave the pending info in place.
                line.startsWith("#") -> Unit // #EXTM3U header / other directives — ignored
                else -> {
                    val info = pending
                    // Cleared before building so each #EXTINF feeds at most one URL.
                    pending = null
                    if (info != null) out += buildEntry(info, line)
                    // A bare URL with no preceding #EXTINF is skipped.
                }
            }
        }

        /**
         * Returns the internal list itself; an #EXTINF with no URL after it is dropped.
         */
        fun finish(): List<M3uEntry> = out
    }

    private class ExtInf(
        val name: String,
        val logo: String?,
        val group: String?,
        val tvgId: String?,
    )

    private fun parseExtInf(line: String): ExtInf {
        // Name is a display string after the first comma outside quoted attribute values;
        // `split(',')` would truncate names that contain commas (e.g. "BBC One HD, UK").
        val name = nameAfterAttributes(line).trim()
        val attrName = nameAttrRe.find(line)?.groupValues?.get(1)?.takeIf { it.isNotBlank() }
        /**
         * The fallback order is the text after the comma, then tvg-name, then "Untitled".
         */
        val displayName = name.ifBlank { attrName ?: "Untitled" }
        return ExtInf(
            name = displayName,
            logo = logoRe.find(line)?.groupValues?.get(1)?.takeIf { it.isNotBlank() },
            group = groupRe.find(line)?.groupValues?.get(1)?.takeIf { it.isNotBlank() },
            tvgId = idRe.find(line)?.groupValues?.get(1)?.takeIf { it.isNotBlank() },
        )
    }

    private fun nameAfterAttributes(line: String): String {
        var inQuotes = false
        for (i in line.indices) {
            when (line[i]) {
                '"' -> inQuotes = !inQuotes
                ',' -> if (!inQuotes) return line.substring(i + 1)
            }
        }
        return line.substringAfter(',', "")
    }

    // Season/episode markers: "S01E02", "S01.E02", "s1x2" or "1x02".
    private val seRe = Regex("""[sS](\d{1,2})[\s._-]*[eExX](\d{1,3})|(\d{1,2})[xX](\d{1,3})""")

    private fun buildEntry(info: ExtInf, url: String): M3uEntry {
        val kind = classify(url, info.group, info.name)
        var seriesName: String? = null
        var season = 0
        var episode = 0
        if (kind == M3uKind.SERIES) {
            val match = seRe.find(info.name)
            if (match != null) {
                // Groups 1–2 come from the S..E form and 3–4 from the NxM form; the unused pair is
                // empty. "Show S01E02" and "Show 1x02" both give season 1, episode 2.
                season = (match.groupValues[1].takeIf { it.isNotBlank() } ?: match.groupValues[3]).toIntOrNull() ?: 0
                episode = (match.groupValues[2].takeIf { it.isNotBlank() } ?: match.groupValues[4]).toIntOrNull() ?: 0
                // Series name is the text before the season/episode marker.
                seriesName = info.name
                    .substring(0, match.range.first)
                    .trim().trim('-', '.', '_', ' ')
                    .ifBlank { info.name }
            } else {
                // With no marker, the whole name is the series, and season and episode stay at 0.
                seriesName = info.name
            }
        }
        return M3uEntry(
            name = info.name,
            url = url,
            kind = kind,
            logo = info.logo,
            group = info.group,
            tvgId = info.tvgId,
            seriesName = seriesName,
            season = season,
            episode = episode,
        )
    }

    private fun classify(url: String, group: String?, name: String): M3uKind {
        // Dispatch on the URL without its query string, so query parameters don't
        // affect the suffix checks.
        val u = url.substringBefore('?').lowercase()
        val g = group?.lowercase().orEmpty()
        return when {
            // Xtream path shapes decide first.
            "/series/" in u -> M3uKind.SERIES
            "/movie/" in u -> M3uKind.MOVIE
            // The .m3u8 and .ts suffixes win over group names, so a "Movies" group with a .ts URL
            // is LIVE.
            u.endsWith(".m3u8") || u.endsWith(".ts") -> M3uKind.LIVE
            // A video file is a series episode when its name carries a season/episode marker.
            endsWithVideoFile(u) -> if (seRe.containsMatchIn(name)) M3uKind.SERIES else M3uKind.MOVIE
            // This is a substring match, so "TV Series" counts. It is checked before the movie
            // words, so "Series & Movies" is SERIES.
            g.contains("series") -> M3uKind.SERIES
            g.contains("vod") || g.contains("movie") || g.contains("film") -> M3uKind.MOVIE
            else -> M3uKind.LIVE
        }
    }

    private fun endsWithVideoFile(s: String): Boolean =
        s.run {
            endsWith(".mp4") || endsWith(".mkv") || endsWith(".avi") ||
                endsWith(".m4v") || endsWith(".mov") || endsWith(".flv")
        }
}

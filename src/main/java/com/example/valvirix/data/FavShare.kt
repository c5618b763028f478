package com.example.valvirix.data

/** Quality/codec noise tokens stripped by [normalizeFavoriteName]. */
private val NOISE_TOKENS = setOf(
    "hd", "fhd", "uhd", "sd", "hq", "4k", "8k",
    "480p", "720p", "1080p", "2160p", "hevc", "h264", "h265",
)

private val LEADING_PIPES = Regex("^\\|+\\s*")
/**
 * At most ten non-pipe characters before the first pipe are dropped, so "ar| news" becomes "news";
 * longer text before a pipe is kept.
 */
private val PIPE_PREFIX = Regex("^[^|]{0,10}\\|\\s*")
private val TASHKEEL = Regex("[\\u064B-\\u065F\\u0640]")
private val NON_WORD = Regex("[^a-z0-9\\u0600-\\u06FF\\u0400-\\u04FF]+")

/**
 * Normalize a favorite name for cross-account matching: Arabic letter
 * variants unified, diacritics removed, a short pipe-separated prefix
 * dropped, non-word characters collapsed and quality noise tokens removed.
 */
fun normalizeFavoriteName(raw: String): String {
    var s = raw.lowercase()
        .replace('أ', 'ا')
        .replace('إ', 'ا')
        .replace('آ', 'ا')
        .replace('ة', 'ه')
        .replace('ى', 'ي')
    s = s.replace(TASHKEEL, "")
    s = LEADING_PIPES.replaceFirst(s, "")                  // "|shofr|jawaker ea" → "shofr|..."
    s = PIPE_PREFIX.replaceFirst(s, "").replace('|', ' ')  // drop a short prefix, turn remaining pipes into spaces
    s = s.replace(NON_WORD, " ")
    return s.split(' ').filter { it.isNotEmpty() && it !in NOISE_TOKENS }.joinToString(" ")
}

/**
 * For each incoming name, find the local item with the same name — exact
 * first, then the normalized (fuzzy) form. Returns the matched items (the
 * caller's own objects) and the names that matched nothing here (the
 * "not found" list).
 */
fun <T> matchFavoriteNames(
    names: List<String>,
    items: List<T>,
    nameOf: (T) -> String,
): FavNameMatch<T> {
    val byRaw = HashMap<String, T>(items.size)
    val byNorm = HashMap<String, T>(items.size)
    items.forEach { item ->
        val n = nameOf(item)
        if (n.isNotEmpty() && n !in byRaw) byRaw[n] = item            // exact tier: first item keeps ties
        // Names that normalize to empty, such as "HD 1080p", get no fuzzy key and match only
        // exactly.
        normalizeFavoriteName(n).takeIf { it.isNotEmpty() && it !in byNorm }?.let { byNorm[it] = item }
    }
    val matched = mutableListOf<T>()
    val missing = mutableListOf<String>()
    names.forEach { name ->
        val hit = byRaw[name] ?: byNorm[normalizeFavoriteName(name)]
        if (hit != null) matched.add(hit) else missing.add(name)
    }
    return FavNameMatch(matched, missing)
}

/** Additive union into [target]; tallies what was added vs. already present. */
fun <T> mergeFavoriteIds(target: MutableSet<T>, incoming: List<T>): FavMergeCounts {
    var added = 0
    var already = 0
    incoming.forEach { id ->
        if (id in target) already++ else { target.add(id); added++ }
    }
    return FavMergeCounts(added, already)
}

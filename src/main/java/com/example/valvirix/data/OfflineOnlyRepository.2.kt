package com.example.valvirix.data

import com.example.valvirix.data.xtream.XtreamAuthException

/**
 * On-disk list names the catalog cache is stored under, so
 * [hasCachedCatalog] can probe each of them for a profile.
 */
val CACHED_LIST_NAMES = listOf("home", "movieRails", "seriesRails", "liveCats", "movieCats", "seriesCats")

/**
 * True when at least one content list is cached locally for [profileKey] and
 * is still servable.
 */
fun hasCachedCatalog(profileKey: String): Boolean {
    for (n in CACHED_LIST_NAMES) {
        // Cache files are keyed per profile and list, e.g. "p1.home.json" for key "p1".
        val file = "$profileKey.$n.json"
        val age = cacheAgeMillis(file)
        // A cache file with a known age must still be servable; an unknown age
        // falls through to the read check.
        if (age != null && !cacheServable(age)) continue
        if (cacheRead(file) != null) return true
    }
    // Also reached when every list is stale or unreadable.
    return false
}

/**
 * Is this failure about connectivity (host can't be reached, timeouts,
 * name resolution, refused connections, TLS handshake problems)?
 *
 * Conservative: if the message contains any explicit auth-failure token,
 * treat as NOT network-shaped (regardless of what else might be present).
 * Otherwise inspect both the message and the exception class name for the
 * usual connectivity-error markers.
 */
fun isNetworkShapedFailure(t: Throwable): Boolean {
    // An explicit Xtream credential rejection is never a connectivity failure.
    if (t is XtreamAuthException) return false
    val msgRaw = t.message.orEmpty()
    val classRaw = t::class.simpleName.orEmpty()
    // The space stops a marker from spanning the message end and the class name; lowercasing makes
    // every match case-insensitive.
    val lower = (msgRaw + " " + classRaw).lowercase()
    // Auth markers win.
    val authMarkers = listOf("401", "403", "unauthor", "forbidden", "credential", "authentication")
    // The class name is checked too, so a class named with "Authentication" is never
    // network-shaped.
    if (authMarkers.any { lower.contains(it) }) return false
    val connMarkers = listOf(
        "timeout", "timed out", "host", "unresolved",
        "connect", "network", "unreachable", "refused",
        "socket", "resolve", "ssl", "handshake",
    )
    // A failure matching no marker counts as not network-shaped.
    return connMarkers.any { lower.contains(it) }
}

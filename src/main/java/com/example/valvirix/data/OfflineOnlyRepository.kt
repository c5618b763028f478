package com.example.valvirix.data

import com.example.valvirix.domain.Category
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.HomeFeed
import com.example.valvirix.domain.Programme
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title
import com.example.valvirix.platform.nowEpochSeconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import com.example.valvirix.data.xtream.XtreamAuthException

class OfflineOnlyRepository(
    private val key: String,
    // Optional post-processing applied to cached rails before they are served.
    private val rehydrate: ((List<Rail>) -> List<Rail>)? = null,
    // Optional post-processing applied to the cached home feed.
    private val rehydrateFeed: ((HomeFeed) -> HomeFeed)? = null,
) : ContentRepository {

    // Memoizes the decoded search index so repeated opens don't re-read and
    // re-decode the cached payload.
    private val indexMemo = CatalogMemo<Title>()

    private fun <T> read(name: String, ser: KSerializer<T>): T? {
        // For example, key "abc" and name "home" give "abc.home.json".
        val file = "$key.$name.json"
        // Entries past their servable age are refused; `null` lets the caller
        // fall back to its own default, exactly as for an absent file.
        if (!cacheServable(cacheAgeMillis(file))) return null
        // A payload that fails to decode is treated as absent.
        return cacheRead(file)?.let { runCatching { persistenceJson.decodeFromString(ser, it) }.getOrNull() }
    }

    private val railList = ListSerializer(Rail.serializer())
    private val catList = ListSerializer(Category.serializer())
    private val homeFeedSer = HomeFeed.serializer()

    /**
     * Reads and decodes the file again on every call; only the search index is memoized. A stale,
     * absent or undecodable file yields no rails.
     */
    private fun rails(name: String): List<Rail> {
        val cached = read(name, railList) ?: return emptyList()
        return rehydrate?.invoke(cached) ?: cached
    }

    override suspend fun homeFeed(): HomeFeed =
        read("home", homeFeedSer)?.let { rehydrateFeed?.invoke(it) ?: it } ?: HomeFeed()
    override suspend fun movieRails(): List<Rail> = rails("movieRails")
    override suspend fun seriesRails(): List<Rail> = rails("seriesRails")

    override suspend fun liveCategories(): List<Category> = read("liveCats", catList).orEmpty()
    // No cached channel list — the live grid needs the network.
    override suspend fun channels(categoryLabel: String): List<Channel> = emptyList()

    override suspend fun movieCategories(): List<Category> = read("movieCats", catList).orEmpty()

    override suspend fun seriesCategories(): List<Category> = read("seriesCats", catList).orEmpty()

    /**
     * A category label must equal a rail title exactly; an unknown label gives an empty list, not
     * every item.
     */
    override suspend fun movies(categoryLabel: String?): List<Title> = itemsFor(rails("movieRails"), categoryLabel)

    override suspend fun series(categoryLabel: String?): List<Title> = itemsFor(rails("seriesRails"), categoryLabel)

    // Shared by movies()/series(): "All" pools every rail's items and drops
    // cross-rail duplicates by id; any other label picks the matching rail.
    private fun itemsFor(pool: List<Rail>, label: String?): List<Title> =
        if (label == null || label == "All Movies" || label == "All Series")
            pool.flatMap { it.items }.distinctBy { it.id }
        else pool.firstOrNull { it.title == label }?.items.orEmpty()

    override suspend fun favoriteTitles(ids: Set<String>): List<Title> =
        if (ids.isEmpty()) emptyList() else (rails("movieRails") + rails("seriesRails") + rails("home"))
            .flatMap { it.items }
            .distinctBy { it.id }
            .filter { it.id in ids }

    override suspend fun searchIndex(): List<Title> = indexMemo.get(nowEpochSeconds()) {
        withContext(Dispatchers.Default) {
            // Decoding and folding run on the Default dispatcher, not the caller's. A missing or
            // unreadable cached index gives an empty list instead of an error.
            readCachedSearchIndex(key, rehydrate)?.let { FoldedList(it) { t -> t.title }.prefold() } ?: emptyList()
        }
    }

    // Loads the memoized index ahead of use; failures are ignored.
    override suspend fun warmSearchIndex() {
        runCatching { searchIndex() }
    }

    override suspend fun search(query: String): List<Title> {
        val q = query.trim()
        // A query that is blank after trimming never loads the search index.
        if (isBlankForMatch(q)) return emptyList()
        return withContext(Dispatchers.Default) {
            searchIndex().searchMatches(q)
        }
    }

    /**
     * These defer to ContentRepository's default behaviour; nothing here is cached offline.
     */
    override suspend fun details(title: Title): Title = super.details(title)

    override suspend fun heroBackdrop(title: Title): String? = super.heroBackdrop(title)

    override suspend fun moreLikeThis(title: Title): List<Title> = super.moreLikeThis(title)

    override suspend fun searchChannels(query: String): List<Channel> = super.searchChannels(query)
    override suspend fun epg(channelId: String, limit: Int): List<Programme> = super.epg(channelId, limit)
    override suspend fun fullEpg(channelId: String): List<Programme> = super.fullEpg(channelId)
    override suspend fun timeshiftUrl(channelId: String, startEpochSec: Long, durationMin: Int): String? =
        super.timeshiftUrl(channelId, startEpochSec, durationMin)
    override suspend fun favoriteChannels(ids: Set<String>): List<Channel> = super.favoriteChannels(ids)
}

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

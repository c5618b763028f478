package com.example.valvirix.data

import com.example.valvirix.domain.CardShape
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title
import com.example.valvirix.platform.nowEpochSeconds

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import com.example.valvirix.domain.Category
import com.example.valvirix.domain.HomeFeed
import com.example.valvirix.domain.Programme
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.KSerializer

// Name of the per-profile persisted search-index snapshot.
const val SEARCH_INDEX_NAME = "searchindex"

/**
 * Unknown keys are ignored so snapshots holding fields that Title lacks still decode.
 */
val searchIndexJson = Json { ignoreUnknownKeys = true }

/**
 * Decode the persisted search-index snapshot for [profileKey], or null when absent, stale,
 * unreadable or empty. When [rehydrate] is given, the titles are passed through it first.
 */
fun readCachedSearchIndex(profileKey: String, rehydrate: ((List<Rail>) -> List<Rail>)?): List<Title>? {
    val fileName = "$profileKey.$SEARCH_INDEX_NAME.json"
    // A missing file has no age and passes this check; cacheRead then returns null for it.
    if (!cacheServable(cacheAgeMillis(fileName))) return null
    val text = cacheRead(fileName) ?: return null
    // A decode failure and an empty list both count as having no snapshot.
    val titles = runCatching { searchIndexJson.decodeFromString(ListSerializer(Title.serializer()), text) }.getOrNull()
        ?.takeIf { it.isNotEmpty() } ?: return null
    // Let the caller rehydrate the titles as a single rail; fall back to the decoded ones.
    val titlesWithUrls = rehydrate?.invoke(listOf(Rail("", CardShape.POSTER, titles)))?.firstOrNull()?.items
        ?: titles
    return titlesWithUrls
}

// Cache key for the "last successfully fetched" time (unix seconds) of these catalogs.
fun cacheMetaName(profileKey: String) = "meta:$profileKey"

/**
 * "Last updated" age, in SECONDS, for [profileKey]'s cached catalogs, or null if never cached.
 * Pure cache read, never negative.
 */
fun readCacheAgeSeconds(profileKey: String): Long? {
    val stored = cacheRead(cacheMetaName(profileKey))?.trim()?.toLongOrNull() ?: return null
    // Clamping covers a clock behind the stored time: stored 1000 with now 990 gives 0.
    return (nowEpochSeconds() - stored).coerceAtLeast(0L)
}

/**
 * A [ContentRepository] that persists catalogue views to disk under a per-account [key] and
 * serves them back when a fresh fetch fails or comes back empty.
 *
 * Everything else passes straight through to the delegate.
 */
class CachingRepository(
    private val delegate: ContentRepository,
    private val key: String,
    /** Optional transform applied to rails read back from the cache before they are returned. */
    private val rehydrate: ((List<Rail>) -> List<Rail>)? = null,
    /** Same for the cached home feed (which isn't a plain [Rail] list). */
    private val rehydrateFeed: ((HomeFeed) -> HomeFeed)? = null,
) : ContentRepository {

    private val railList = ListSerializer(Rail.serializer())
    private val catList = ListSerializer(Category.serializer())
    private val homeFeedSer = HomeFeed.serializer()

    private fun <T> read(name: String, ser: KSerializer<T>): T? {
        val file = "$key.$name.json"
        // Only serve a cached file while its age still allows it.
        if (!cacheServable(cacheAgeMillis(file))) return null
        val s = cacheRead(file) ?: return null
        // Unreadable or incompatible JSON is treated as having no cache.
        return try { persistenceJson.decodeFromString(ser, s) } catch (_: Throwable) { null }
    }

    // Every write refreshes the key's meta marker, then offers a trim (see [trimIfDue]).
    private suspend fun <T> write(name: String, ser: KSerializer<T>, value: T) {
        try {
            cacheWrite("$key.$name.json", persistenceJson.encodeToString(ser, value))
            // The meta marker holds the write time as decimal epoch seconds.
            cacheWrite(cacheMetaName(key), nowEpochSeconds().toString())
        } catch (_: Throwable) {
            // Cache write is best-effort; never disrupt the UI for it.
        }
        // This runs even when the writes above failed.
        trimIfDue()
    }

    // Whether this instance has already offered a trim.
    private var trimmedSinceCreated = false

    // At most one trim runs per process every TRIM_INTERVAL_SECONDS (tracked in the companion);
    // the interval is measured in wall-clock seconds, not in writes.
    private suspend fun trimIfDue() {
        val mine = trimMutex.withLock {
            val nowSec = nowEpochSeconds()
            val elapsed = nowSec - lastTrimAtSeconds
            // This instance's first offer always passes; a negative elapsed time (clock moved
            // back) also counts as due.
            val due = !trimmedSinceCreated || elapsed !in 0L..<TRIM_INTERVAL_SECONDS
            if (due) {
                trimmedSinceCreated = true
                lastTrimAtSeconds = nowSec
            }
            due
        }
        // Only the decision is made under the mutex; the trim itself runs after the lock is
        // released, so other writers are not held up.
        if (!mine) return
        // The trim is blocking file IO; run it off the caller's dispatcher.
        withContext(Dispatchers.Default) {
            // The limits are 48 MiB (50,331,648 bytes) and 30 days (2,592,000,000 ms).
            cacheTrim(maxBytes = 48L * 1024 * 1024, maxAgeMillis = 30L * 24 * 3_600_000)
        }
    }

    // Clears the stream URLs of titles and episodes before rails are persisted; the in-memory
    // result the caller gets keeps them.
    internal fun stripSecrets(rails: List<Rail>): List<Rail> = rails.map { r ->
        r.copy(items = r.items.map { t ->
            t.copy(episodes = t.episodes.map { it.copy(streamUrl = null) }, streamUrl = null)
        })
    }

    // Same stripping for the home feed blob: channels in the live strip, every title list and
    // every rail.
    internal fun stripFeedSecrets(feed: HomeFeed): HomeFeed = feed.copy(
        liveStrip = feed.liveStrip.map { it.copy(streamUrl = null) },
        featuredNewMovies = stripTitles(feed.featuredNewMovies),
        featuredNewSeries = stripTitles(feed.featuredNewSeries),
        trendingMovies = stripTitles(feed.trendingMovies),
        newSeries = stripTitles(feed.newSeries),
        newMovieCatRows = stripSecrets(feed.newMovieCatRows),
        newSeriesCatRows = stripSecrets(feed.newSeriesCatRows),
        extraRails = stripSecrets(feed.extraRails),
    )
    /**
     * The rail label and shape are placeholders that exist only to reuse stripSecrets; only the
     * items are returned.
     */
    private fun stripTitles(items: List<Title>): List<Title> =
        stripSecrets(listOf(Rail("", com.example.valvirix.domain.CardShape.POSTER, items))).first().items

    // -- Network first, cache fallback for the Home + Browse fan-out --
    // A failed or empty fetch serves the last cached copy instead of blanking the screen; a
    // non-empty fetch is persisted and returned. Cancellation is always rethrown.
    private suspend fun cachedRails(name: String, fetch: suspend () -> List<Rail>): List<Rail> {
        // CancellationException is caught before Throwable so that cancellation propagates instead
        // of being treated as an empty result.
        val fresh = try { fetch() } catch (e: CancellationException) { throw e } catch (t: Throwable) {
            Log.w(TAG, "$name failed", t); emptyList()
        }
        if (fresh.isEmpty()) {
            val cached = read(name, railList) ?: return emptyList()
            return rehydrate?.invoke(cached) ?: cached
        }
        // Only the stripped copy reaches disk; the caller still gets the stream URLs.
        write(name, railList, stripSecrets(fresh)); return fresh
    }

    private suspend fun cachedCats(name: String, fetch: suspend () -> List<Category>): List<Category> {
        val fresh = try { fetch() } catch (e: CancellationException) { throw e } catch (t: Throwable) {
            Log.w(TAG, "$name failed", t); emptyList()
        }
        // Categories are persisted as fetched, with no stripping.
        if (fresh.isEmpty()) return read(name, catList) ?: emptyList()
        write(name, catList, fresh); return fresh
    }

    override suspend fun homeFeed(): HomeFeed {
        val fresh = try { delegate.homeFeed() } catch (e: CancellationException) { throw e } catch (t: Throwable) {
            Log.w(TAG, "home failed", t); null
        }
        // A failed fetch and an empty feed are treated alike: serve the cache if there is one.
        if (fresh == null || fresh.isEmpty) {
            // If the fetch returned an empty feed and there is no cache, that empty feed is
            // returned; a failed fetch yields a default HomeFeed().
            val cached = read("home", homeFeedSer) ?: return fresh ?: HomeFeed()
            return rehydrateFeed?.invoke(cached) ?: cached
        }
        write("home", homeFeedSer, stripFeedSecrets(fresh)); return fresh
    }
    override suspend fun movieRails(): List<Rail> = cachedRails("movieRails") { delegate.movieRails() }
    override suspend fun seriesRails(): List<Rail> = cachedRails("seriesRails") { delegate.seriesRails() }
    override suspend fun liveCategories(): List<Category> = cachedCats("liveCats") { delegate.liveCategories() }
    override suspend fun movieCategories(): List<Category> = cachedCats("movieCats") { delegate.movieCategories() }
    override suspend fun seriesCategories(): List<Category> = cachedCats("seriesCats") { delegate.seriesCategories() }

    // -- Pass-throughs: always answered by the delegate, never cached --
    override suspend fun channels(categoryLabel: String) = delegate.channels(categoryLabel)
    override suspend fun movies(categoryLabel: String?) = delegate.movies(categoryLabel)
    override suspend fun series(categoryLabel: String?) = delegate.series(categoryLabel)
    override suspend fun details(title: Title) = delegate.details(title)
    override suspend fun heroBackdrop(title: Title) = delegate.heroBackdrop(title)
    override suspend fun moreLikeThis(title: Title) = delegate.moreLikeThis(title)

    // -- PERSISTED search index --
    //
    // A non-empty index from the delegate is persisted as one file; when the delegate fails or
    // returns nothing, the persisted copy is served instead.
    private val titleList = ListSerializer(Title.serializer())
    // Last fresh index that was persisted: a repeat delivery of the same reference skips the
    // strip+encode.
    private var indexWritten: List<Title>? = null
    // Index read back from disk, served again while fresh fetches stay empty.
    private var staleIndex: List<Title>? = null

    override suspend fun searchIndex(): List<Title> {
        val fresh = try { delegate.searchIndex() } catch (e: CancellationException) { throw e } catch (t: Throwable) {
            Log.w(TAG, "searchIndex failed", t); emptyList()
        }
        if (fresh.isEmpty()) {
            // Not remembered in [indexWritten], so the first fresh delivery after recovery is
            // still persisted.
            staleIndex?.let { return it }
            val read = withContext(Dispatchers.Default) {
                // Prefolding the titles happens on the background dispatcher, so repeated searches
                // against the stale copy do not fold again.
                readCachedSearchIndex(key, rehydrate)?.let { FoldedList(it) { t -> t.title }.prefold() }
            } ?: return emptyList()
            staleIndex = read
            return read
        }
        // Dropping the stale copy makes a later empty fetch read the disk file again, which by
        // then holds the newer index.
        staleIndex = null
        // Same reference as the last persisted index: nothing new to write.
        if (indexWritten === fresh) return fresh
        indexWritten = fresh
        withContext(Dispatchers.Default) {
            try {
                val stripped = stripSecrets(listOf(Rail("", com.example.valvirix.domain.CardShape.POSTER, fresh))).first().items
                // The index is encoded with searchIndexJson rather than the persistenceJson used
                // by the other cache files.
                cacheWrite("$key.searchindex.json", searchIndexJson.encodeToString(titleList, stripped))
                // The meta marker is refreshed here too, so the index write counts as cache
                // activity just like other writes.
                cacheWrite(cacheMetaName(key), nowEpochSeconds().toString())
            } catch (_: Throwable) { /* best-effort */ }
        }
        trimIfDue()
        return fresh
    }

    override suspend fun search(query: String): List<Title> {
        // Matched locally once an index is available; otherwise the delegate's own search answers.
        val trimmed = query.trim()
        // A query that is blank for matching returns nothing without touching the index or the
        // delegate.
        if (isBlankForMatch(trimmed)) return emptyList()
        // Every search goes through searchIndex(), which asks the delegate first.
        val idx = searchIndex()
        if (idx.isNotEmpty()) {
            return withContext(Dispatchers.Default) { idx.searchMatches(trimmed) }
        }
        // The delegate receives the original query, not the trimmed one.
        return delegate.search(query)
    }
    override suspend fun searchChannels(query: String) = delegate.searchChannels(query)

    // Seeds the index (and its on-disk copy), then lets the delegate warm its own search;
    // failures are logged, never thrown. Cancellation is rethrown.
    override suspend fun warmSearchIndex() {
        // searchIndex() already absorbs delegate failures; this catch covers anything else, such
        // as the local prefold.
        try { searchIndex() } catch (e: CancellationException) { throw e } catch (t: Throwable) {
            Log.w(TAG, "warm searchIndex failed", t)
        }
        try { delegate.warmSearchIndex() } catch (e: CancellationException) { throw e } catch (t: Throwable) {
            Log.w(TAG, "warm source search failed", t)
        }
    }
    override suspend fun favoriteTitles(ids: Set<String>) = delegate.favoriteTitles(ids)
    override suspend fun favoriteChannels(ids: Set<String>) = delegate.favoriteChannels(ids)

    override suspend fun epg(channelId: String, limit: Int): List<Programme> =
        delegate.epg(channelId, limit)
    override suspend fun fullEpg(channelId: String): List<Programme> =
        delegate.fullEpg(channelId)
    override suspend fun timeshiftUrl(channelId: String, startEpochSec: Long, durationMin: Int): String? =
        delegate.timeshiftUrl(channelId, startEpochSec, durationMin)

    private companion object {
        const val TAG = "Cache"
        val trimMutex = kotlinx.coroutines.sync.Mutex()
        var lastTrimAtSeconds = 0L
        // This is 1,800 seconds, or 30 minutes.
        const val TRIM_INTERVAL_SECONDS = 30L * 60
    }
}

package com.example.valvirix.data

import com.example.valvirix.data.xtream.Movie
import com.example.valvirix.data.xtream.XtreamApi
import com.example.valvirix.domain.CardShape
import com.example.valvirix.domain.HomeFeed
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class XtreamContentRepository(
    private val api: XtreamApi,
) : ContentRepository {


    override suspend fun searchChannels(query: String): List<com.example.valvirix.domain.Channel> {
        val q = query.trim()
        // A blank query returns empty without any API call.
        if (isBlankForMatch(q)) return emptyList()
        val tag = "Xtream"
        val what = "channel search \"$q\""
        // Failures are logged and yield an empty result; cancellation is passed on.
        val result = try {
            val catName = liveCats().associate { it.id to it.name }
            val all = allChannels()
            // Matching scans every channel, so it runs on the Default dispatcher.
            val matched = withContext(Dispatchers.Default) { matchChannels(q, all) }
            // At most 120 channels are returned. When more matched, the list is wrapped in
            // CappedList so the truncation stays visible (150 matches give 120 items flagged
            // Channels).
            Result.success(
                matched.take(120).map { toDomain(it, catName[it.categoryId] ?: "Live") }
                    .let { if (matched.size > 120) CappedList(it, setOf(SearchSlice.Channels)) else it },
            )
        } catch (c: CancellationException) {
            // Rethrown so a cancelled caller is not turned into an empty result.
            throw c
        } catch (t: Throwable) {
            Log.w(tag, "$what failed", t)
            Result.failure(t)
        }
        return result.getOrDefault(emptyList())
    }

    /**
     * Re-derives stream URLs from item ids: numeric live strip ids and
     * movie_/live_ title ids get their URL synthesised, other items are
     * kept as they are.
     */
    fun rehydrateFeed(feed: HomeFeed): HomeFeed = feed.copy(
        liveStrip = feed.liveStrip.map { t ->
            val sid = t.id.toIntOrNull()
            // Live strip ids are bare stream ids, unlike the prefixed rail ids.
            if (sid != null) t.copy(streamUrl = api.liveStreamUrlById(sid)) else t
        },
        featuredNewMovies = rehydrateTitles(feed.featuredNewMovies),
        featuredNewSeries = rehydrateTitles(feed.featuredNewSeries),
        trendingMovies = rehydrateTitles(feed.trendingMovies),
        newSeries = rehydrateTitles(feed.newSeries),
        newMovieCatRows = rehydrateRails(feed.newMovieCatRows),
        newSeriesCatRows = rehydrateRails(feed.newSeriesCatRows),
        extraRails = rehydrateRails(feed.extraRails),
    )

    /**
     * Wraps the titles in a throwaway rail to reuse the prefix handling; the rail's name and shape
     * are discarded.
     */
    private fun rehydrateTitles(items: List<Title>): List<Title> =
        rehydrateRails(listOf(Rail("", CardShape.POSTER, items))).first().items

    /** Rebuilds the stream URL of every movie_/live_ item whose id ends in a numeric stream id. */
    fun rehydrateRails(rails: List<Rail>): List<Rail> = rails.map { rail ->
        rail.copy(
            items = rail.items.map { t ->
                val sid = t.id.substringAfter('_').toIntOrNull() ?: return@map t
                // With no '_', the whole id is parsed, but it then matches neither prefix and is
                // kept.
                when {
                    t.id.startsWith("movie_") -> t.copy(
                        streamUrl = api.movieStreamUrl(Movie(sid, t.title, null, null, null, null, null)),
                    )
                    t.id.startsWith("live_") -> t.copy(streamUrl = api.liveStreamUrlById(sid))
                    // Any other id keeps its URL.
                    else -> t
                }
            },
        )
    }

    override suspend fun heroBackdrop(title: Title): String? = super.heroBackdrop(title)

    companion object {
        /** Keys of the synthetic home-feed buckets. */
        internal val SYNTHETIC_BUCKETS = setOf(
            SYNTH_RECENT_MOVIES, SYNTH_ALL_MOVIES,
            SYNTH_RECENT_SERIES, SYNTH_ALL_SERIES,
            SYNTH_TOP,
        )
    }
}

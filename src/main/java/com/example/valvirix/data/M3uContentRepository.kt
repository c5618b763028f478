/*
 * Builds an in-memory catalogue from a parsed M3U playlist and serves the browse, home, details,
 * search and favorites queries from it. Every list is computed once in the constructor, in
 * declaration order, and the suspend methods only filter, slice or search those lists, so the
 * catalogue never changes after construction. Movie and series titles share one search pool and
 * channels have their own, and warmSearchIndex prefolds both ahead of the first search.
 */
package com.example.valvirix.data

import com.example.valvirix.data.m3u.M3uEntry
import com.example.valvirix.data.m3u.M3uKind
import com.example.valvirix.domain.CardShape
import com.example.valvirix.domain.Category
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Episode
import com.example.valvirix.domain.HomeFeed
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title
import com.example.valvirix.domain.TitleKind

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [ContentRepository] over a **parsed M3U/M3U8 playlist**. Built once from
 * the parsed entries:
 *  - M3U groups (`group-title`) become Live TV categories, Movie groups
 *    rails, Series are grouped by name into shelves.
 *  - Cards carry the playlist's own logos and group artwork; anything the
 *    M3U doesn't carry (plot/cast/year) stays blank.
 */
internal class M3uContentRepository(entries: List<M3uEntry>) : ContentRepository {

    /**
     * Channels are numbered from 1 in playlist order. Ids come from the tvg-id when present, else
     * the URL, so two entries sharing a tvg-id get the same id.
     */
    private val channels: List<Channel> = entries
        .filter { it.kind == M3uKind.LIVE }
        .mapIndexed { index, e ->
            val idKey = e.tvgId ?: e.url
            Channel(
                id = "ch_${stableId(idKey)}",
                name = e.name,
                number = index + 1,
                colorArgb = colorFor(e.name),
                initials = initialsOf(e.name),
                category = e.group ?: "Live",
                now = "",
                logoUrl = e.logo,
                streamUrl = e.url,
            )
        }
    /**
     * Distinct categories in first-seen order; entries with no group all land in the single "Live"
     * category.
     */
    private val liveGroups: List<String> = channels.map { it.category }.distinct()

    /**
     * The playlist group is stored both as genres and categoryName; the grouping and filtering
     * methods below key on genres.
     */
    private val movieTitles: List<Title> = entries
        .filter { it.kind == M3uKind.MOVIE }
        .map { e ->
            val (start, end) = gradientFor(e.name)
            Title(
                id = "movie_${stableId(e.url)}",
                title = e.name,
                kind = TitleKind.MOVIE,
                gradientFrom = start,
                gradientTo = end,
                year = 0,
                genres = e.group ?: "",
                streamUrl = e.url,
                posterUrl = e.logo,
                categoryName = e.group ?: "",
            )
        }
    /**
     * Blank groups are dropped, so ungrouped movies are reachable only through a null or synthetic
     * category label, not through a named rail.
     */
    private val movieGroups: List<String> = movieTitles
        .map { it.genres }.filter { it.isNotBlank() }.distinct()

    /**
     * Episodes sharing a series name (or entry name) become one title. They are sorted by season,
     * with season 0 or below counted as 1, and then by episode, with unnumbered episodes last. For
     * example, s1e0, s1e2 and s0e1 sort to s1e… order e1, e2, e0.
     */
    private val seriesTitles: List<Title> = entries
        .filter { it.kind == M3uKind.SERIES }
        .groupBy { it.seriesName ?: it.name }
        .map { (name, eps) ->
            val sorted = eps.sortedWith(
                compareBy({ it.season.coerceAtLeast(1) }, { if (it.episode > 0) it.episode else Int.MAX_VALUE })
            )
            val (start, end) = gradientFor(name)
            // first() is safe because groupBy never yields an empty group. Because the list is
            // sorted by season first, the per-season groupBy keeps that order. An unnumbered
            // episode takes its 1-based position within its season, so in the example e0 at index
            // 2 becomes episode 3.
            Title(
                id = "series_${stableId(name)}",
                title = name,
                kind = TitleKind.SERIES,
                gradientFrom = start,
                gradientTo = end,
                year = 0,
                genres = sorted.first().group ?: "",
                seasons = sorted.maxOf { it.season }.coerceAtLeast(1),
                categoryName = sorted.first().group ?: "",
                posterUrl = sorted.first().logo,
                episodes = sorted.groupBy { it.season.coerceAtLeast(1) }
                    .flatMap { (season, list) ->
                        list.mapIndexed { i, e ->
                            Episode(
                                number = if (e.episode > 0) e.episode else i + 1,
                                title = e.name,
                                "",
                                "",
                                streamUrl = e.url,
                                stillUrl = e.logo,
                                season = season,
                            )
                        }
                    },
            )
        }
    private val seriesGroups: List<String> = seriesTitles
        .map { it.genres }.filter { it.isNotBlank() }.distinct()

    /**
     * The combined title list is keyed by title text for folded matching; the channel pool below
     * is keyed by name.
     */
    private val titlePool = FoldedList(movieTitles + seriesTitles) { it.title }
    private val channelPool = FoldedList(channels) { it.name }

    /**
     * Three fixed entries lead the list, the first one flagged true, followed by the playlist's
     * live groups.
     */
    override suspend fun liveCategories(): List<Category> =
        listOf(Category("TV Guide", true), Category("Favorites"), Category("All Channels")) +
            liveGroups.map { Category(it) }

    /**
     * Synthetic bucket labels return every channel. Any other label must equal a category exactly,
     * so an unknown label yields an empty list.
     */
    override suspend fun channels(categoryLabel: String): List<Channel> =
        if (categoryLabel in XtreamContentRepository.SYNTHETIC_BUCKETS) channels
        else channels.filter { it.category == categoryLabel }

    override suspend fun movieCategories(): List<Category> =
        listOf(Category("Favorites"), Category("All Movies")) +
            movieGroups.map { Category(it) }

    /**
     * One poster rail per movie group, in first-seen group order, each capped at 30 titles.
     */
    override suspend fun movieRails(): List<Rail> = movieGroups.map { g ->
        Rail(g, CardShape.POSTER, movieTitles.filter { it.genres == g }.take(30))
    }.filter { it.items.isNotEmpty() }

    override suspend fun movies(categoryLabel: String?): List<Title> =
        if (categoryLabel == null || categoryLabel in XtreamContentRepository.SYNTHETIC_BUCKETS) movieTitles
        else movieTitles.filter { it.genres == categoryLabel }

    override suspend fun seriesCategories(): List<Category> =
        listOf(Category("Favorites"), Category("All Series")) +
            seriesGroups.map { Category(it) }

    override suspend fun seriesRails(): List<Rail> = seriesGroups.map { g ->
        Rail(g, CardShape.POSTER, seriesTitles.filter { it.genres == g }.take(30))
    }.filter { it.items.isNotEmpty() }

    override suspend fun series(categoryLabel: String?): List<Title> =
        if (categoryLabel == null || categoryLabel in XtreamContentRepository.SYNTHETIC_BUCKETS) seriesTitles
        else seriesTitles.filter { it.genres == categoryLabel }

    override suspend fun homeFeed(): HomeFeed {
        // The live strip is deduplicated by id and shuffled, so it differs on each call and holds
        // at most 20 channels.
        val liveRow = channels.preferWithArtwork { !it.logoUrl.isNullOrBlank() }
            .distinctBy { it.id }.shuffled().take(20)
        val movieHero = movieTitles.preferWithArtwork { !it.posterUrl.isNullOrBlank() }.take(12)
        val seriesHero = seriesTitles.preferWithArtwork { !it.posterUrl.isNullOrBlank() }.take(6)
        // Extra rails list up to four movie rails first, then up to four series rails.
        return HomeFeed(
            liveStrip = liveRow,
            featuredNewMovies = movieHero,
            featuredNewSeries = seriesHero,
            extraRails = movieRails().take(4) + seriesRails().take(4),
        )
    }

    /**
     * Only series titles are replaced with the stored copy, which carries episodes. Movies, and
     * any unknown id, come back unchanged.
     */
    override suspend fun details(title: Title): Title =
        seriesTitles.firstOrNull { it.id == title.id } ?: title

    override suspend fun moreLikeThis(title: Title): List<Title> {
        val pool = if (title.kind == TitleKind.SERIES) seriesTitles else movieTitles
        // Matching is an exact genres string comparison within the same kind, so titles with a
        // blank group match each other.
        return pool.filter { it.id != title.id && it.genres == title.genres }
            .distinctBy { it.id }.take(12)
    }

    override suspend fun warmSearchIndex() {
        // Prefolding runs on the Default dispatcher, keeping the caller's thread free.
        withContext(Dispatchers.Default) { titlePool.prefold(); channelPool.prefold() }
    }

    override suspend fun search(query: String): List<Title> {
        val q = query.trim()
        // A query that is blank for matching purposes returns nothing before any dispatch or
        // folding happens.
        if (isBlankForMatch(q)) return emptyList()
        return withContext(Dispatchers.Default) {
            // Titles are deduplicated on the (stream URL, title) pair, so entries differing in
            // either value both survive.
            val hits = titlePool.filterFolded(normalizeForMatch(q))
                .distinctBy { it.streamUrl to it.title }
            hits.balancedSearchCap()
        }
    }

    override suspend fun searchChannels(query: String): List<Channel> {
        val q = query.trim()
        if (isBlankForMatch(q)) return emptyList()
        return withContext(Dispatchers.Default) {
            // Channel hits are capped at 120.
            channelPool.filterFolded(normalizeForMatch(q)).cappedTo(120, SearchSlice.Channels)
        }
    }

    /**
     * Results follow catalogue order, movies before series, not the order of ids; ids with no
     * match are simply absent.
     */
    override suspend fun favoriteTitles(ids: Set<String>): List<Title> =
        (movieTitles + seriesTitles).filter { it.id in ids }

    override suspend fun favoriteChannels(ids: Set<String>): List<Channel> =
        channels.filter { it.id in ids }
}

/** A short stable key for a playlist string (URL, tvg-id or series name), the same on every load. */
private fun stableId(key: String): String =
    java.util.UUID.nameUUIDFromBytes(key.toByteArray()).toString().replace("-", "").take(16)

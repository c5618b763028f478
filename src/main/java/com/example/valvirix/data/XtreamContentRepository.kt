package com.example.valvirix.data

import com.example.valvirix.data.xtream.Category as XtreamCategory
import com.example.valvirix.data.xtream.Channel as XtreamLiveStream
import com.example.valvirix.data.xtream.Movie
import com.example.valvirix.data.xtream.Series
import com.example.valvirix.data.xtream.XtreamApi
import com.example.valvirix.domain.CardShape
import com.example.valvirix.domain.Category
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Episode
import com.example.valvirix.domain.HomeFeed
import com.example.valvirix.domain.Programme
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title
import com.example.valvirix.domain.TitleKind
import com.example.valvirix.platform.nowEpochSeconds
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/** Pick the user's chosen categories by name, or fall back to the first three. */
internal fun pick(cats: List<XtreamCategory>, chosen: Set<String>): List<XtreamCategory> =
    if (chosen.isEmpty()) cats.take(3) else cats.filter { it.name in chosen }

/**
 * Adapts an [XtreamApi] (which speaks category *ids* and raw DTOs) to the UI's
 * category *labels*. Synthetic buckets carry no `category_id` and pass through
 * with no category filter; a label that matches no provider category throws
 * [UnknownCategoryException].
 */
class XtreamContentRepository(
    internal val api: XtreamApi,
) : ContentRepository {

    private val liveCatMemo = CatalogMemo<XtreamCategory>()
    private val channelMemo = CatalogMemo<XtreamLiveStream>()

    /**
     * These maps are replaced as a whole rather than updated in place.
     */
    private var vodCategoryNames: Map<String, String> = emptyMap()
    private var seriesCategoryNames: Map<String, String> = emptyMap()

    private val movieRailsMemo = CatalogMemo<Rail>()
    private val vodCatsMemo = CatalogMemo<XtreamCategory>()

    private val seriesRailsMemo = CatalogMemo<Rail>()
    private val seriesCatsMemo = CatalogMemo<XtreamCategory>()
    private val searchIndexMemo = CatalogMemo<Title>()


    /** Resolve a category label to its id; synthetic buckets → null (all items). */
    private suspend fun resolveCategoryId(
        label: String?,
        cats: suspend () -> List<XtreamCategory>,
    ): String? {
        // Null, blank and synthetic labels all return null, which means no category filter is
        // applied.
        val wanted = label?.takeIf { it.isNotBlank() && it !in SYNTHETIC_BUCKETS } ?: return null
        return cats().firstOrNull { it.name == wanted }?.id
            ?: throw UnknownCategoryException(wanted)
    }

    private suspend fun liveCats(): List<XtreamCategory> =
        liveCatMemo.get(nowEpochSeconds()) { api.getLiveCategories() }

    /** All live streams, folded by channel name. */
    internal suspend fun allChannels(): List<XtreamLiveStream> =
        channelMemo.get(nowEpochSeconds()) { FoldedList(api.getLiveStreams()) { it.name } }

    override suspend fun liveCategories(): List<Category> {
        val cats = liveCats()
        // Synthetic buckets always come first, ahead of the provider categories in provider order.
        return listOf(
            Category("TV Guide", true),
            Category("Favorites"),
            Category("All Channels"),
        ) + cats.map { Category(it.name) }
    }

    override suspend fun channels(categoryLabel: String): List<Channel> {
        // The category list is fetched once and used both to resolve the label and to build the
        // id-to-name map.
        val cats = liveCats()
        // Unlike resolveCategoryId, a blank label is not treated as synthetic here; it is looked
        // up and throws if no provider category has that name.
        val all = if (categoryLabel in SYNTHETIC_BUCKETS) {
            allChannels()
        } else {
            val catId = cats.firstOrNull { it.name == categoryLabel }?.id
                ?: throw UnknownCategoryException(categoryLabel)
            allChannels().filter { it.categoryId == catId }
        }
        val catNameById = cats.associate { it.id to it.name }
        // Streams whose categoryId matches no provider category are labelled "Live".
        return all.map { it.toDomain(catNameById[it.categoryId] ?: "Live") }
    }

    internal fun XtreamLiveStream.toDomain(categoryName: String) = Channel(
        streamId.toString(),
        name,
        num,
        colorFor(name),
        initialsOf(name),
        categoryName,
        "",
        streamIcon,
        api.liveStreamUrl(this),
    )

    /**
     * When both maps have the same id, the series name wins, because the right-hand map overrides
     * on key collisions.
     */
    private fun getCategoryNamesById(): Map<String, String> =
        vodCategoryNames + seriesCategoryNames

    private fun rememberVodCategoryNames(cats: List<XtreamCategory>) {
        // An empty list keeps the previous names, so an empty category response does not erase
        // labels already known.
        if (cats.isNotEmpty()) {
            vodCategoryNames = cats.associate { it.id to it.name }
        }
    }

    private fun rememberSeriesCategoryNames(cats: List<XtreamCategory>) {
        // An empty category list leaves the previous map in place, so names learned earlier
        // survive a feed that returns nothing.
        if (cats.isNotEmpty()) seriesCategoryNames = cats.associate { it.id to it.name }
    }

    /**
     * Primes the VOD and series category-id → name maps. Each fetch is best-effort, so a failed
     * feed does not abort the other one.
     */
    private suspend fun primeCategoryNames() {
        // Each fetch's exception is swallowed, so a failing VOD feed still lets the series names
        // load.
        runCatching { vodCats() }
        runCatching { seriesCats() }
    }
    /**
     * The names are re-recorded on every call, whether or not the memo supplied the list.
     */
    private suspend fun vodCats() = vodCatsMemo.get(nowEpochSeconds()) { api.getVodCategories() }
        .also { rememberVodCategoryNames(it) }

    override suspend fun movieCategories(): List<Category> {
        // Synthetic buckets come first, followed by the provider's own VOD categories.
        val synthetic = listOf(
            Category("Favorites"),
            Category("All Movies"),
        )
        // The two synthetic buckets always lead, and provider categories follow in feed order.
        return synthetic + vodCats().map { Category(it.name) }
    }

    override suspend fun movies(categoryLabel: String?): List<Title> {
        // Category names are primed first so titles can show names instead of ids.
        primeCategoryNames()
        val catId = resolveCategoryId(categoryLabel) { vodCats() }
        return api.getMovies(catId).map { it.toTitle() }
    }

    /**
     * One rail per VOD category, built from the memoized category list.
     */
    override suspend fun movieRails(): List<Rail> = movieRailsMemo.get(nowEpochSeconds()) {
        // One getMovies call is made per category, and all of them run inside the memo block.
        buildRails(vodCats()) { catId -> api.getMovies(catId).map { it.toTitle() } }
    }

    // ── Series ────────────────────────────────────────────────────────────────

    /**
     * The .also step runs on every call, including when the memo returns a stored list.
     */
    private suspend fun seriesCats(): List<XtreamCategory> =
        seriesCatsMemo.get(nowEpochSeconds()) { api.getSeriesCategories() }.also(::rememberSeriesCategoryNames)

    // Fixed Favorites / All Series entries first, then the server's series categories.
    override suspend fun seriesCategories(): List<Category> =
        listOf(Category("Favorites"), Category("All Series")) + seriesCats().map { Category(it.name) }

    // Series listing for one category; the label is resolved to an id via the memoized category list.
    override suspend fun series(categoryLabel: String?): List<Title> {
        // This runs before mapping, because toTitle's default catNames argument is read from
        // getCategoryNamesById().
        primeCategoryNames()
        val catId = resolveCategoryId(categoryLabel, ::seriesCats)
        // The default catNames argument is evaluated again for each item mapped.
        return api.getSeries(catId).map { it.toTitle() }
    }

    /**
     * On a memo hit, no getSeries request is made.
     */
    override suspend fun seriesRails(): List<Rail> =
        seriesRailsMemo.get(nowEpochSeconds()) {
            buildRails(seriesCats()) { catId -> api.getSeries(catId).map { it.toTitle() } }
        }

    // Movie → [Title]; the category name is looked up in [catNames].
    internal fun Movie.toTitle(catNames: Map<String, String> = getCategoryNamesById()): Title {
        val (pinkA, pinkB) = gradientFor(name)
        // year is 0 when added is null or not positive. rating prefers the five-based rating. A
        // blank extension becomes empty, and any other is upper-cased, so mkv becomes MKV.
        return Title(
            id = "movie_$streamId",
            title = name,
            kind = TitleKind.MOVIE,
            year = added?.takeIf { it > 0 }?.let { yearFromUnixSecondsUtc(it) } ?: 0,
            genres = "",
            rating = (rating5 ?: rating)?.let { fmt1(it) }.orEmpty(),
            gradientFrom = pinkA,
            gradientTo = pinkB,
            streamUrl = api.movieStreamUrl(this),
            posterUrl = streamIcon,
            addedAt = added ?: 0L,
            categoryId = categoryId,
            categoryName = categoryId?.let { catNames[it] }.orEmpty(),
            format = containerExtension?.takeIf { it.isNotBlank() }?.uppercase().orEmpty(),
        )
    }

    internal fun Series.toTitle(catNames: Map<String, String> = getCategoryNamesById()): Title {
        val (pinkA, pinkB) = gradientFor(name)
        // year is the first four characters of releaseDate, so "2019-04-12" gives 2019. A null or
        // non-numeric date gives 0. seasons is always 1.
        return Title(
            id = "series_$seriesId",
            title = name,
            kind = TitleKind.SERIES,
            year = releaseDate?.take(4)?.toIntOrNull() ?: 0,
            genres = genre.orEmpty(),
            rating = (rating5 ?: rating)?.let { fmt1(it) }.orEmpty(),
            synopsis = plot.orEmpty(),
            seasons = 1,
            cast = cast.orEmpty(),
            director = director.orEmpty(),
            posterUrl = cover,
            backdropUrl = backdropPath.firstOrNull(),
            addedAt = lastModified ?: 0L,
            categoryId = categoryId,
            categoryName = categoryId?.let { catNames[it] }.orEmpty(),
            gradientFrom = pinkA,
            gradientTo = pinkB,
            trailerId = youtubeTrailer,
            releaseDate = releaseDate.orEmpty(),
        )
    }

    @JvmName("toTitleOf") internal fun toTitle(movie: Movie, catNames: Map<String, String> = getCategoryNamesById()) = movie.toTitle(catNames)
    @JvmName("toTitleOf") internal fun toTitle(series: Series, catNames: Map<String, String> = getCategoryNamesById()) = series.toTitle(catNames)

    /**
     * Builds the home screen: live strip, hero and trending rails, one row per new
     * category and extra curated rails. Each category and rail load is isolated, so
     * a failure is logged and falls back to an empty list.
     */
    override suspend fun homeFeed(): HomeFeed = coroutineScope {
        val tag = "Xtream"
        // Cancellation is rethrown so a cancelled feed stops instead of turning into empty lists;
        // any other failure is logged and yields an empty list.
        suspend fun <T> load(what: String, block: suspend () -> List<T>): List<T> = try { block() } catch (e: CancellationException) { throw e } catch (t: Throwable) { Log.w(tag, "$what failed", t); emptyList() }

        // These three loads run one after another, and a failed one leaves its list empty, so the
        // rails built from it get no categories.
        val liveCats = load("live categories") { liveCats() }
        val vodCats = load("vod cats") { vodCats() }
        val seriesCats = load("series cats") { seriesCats() }
        // Maps VOD and series category ids to names; if an id appears in both, the series name
        // wins. Live categories are left out.
        val catNames = (vodCats + seriesCats).associate { it.id to it.name }

        // Launch the curated rails concurrently (async) so they fetch in
        // parallel instead of strictly one after another.
        val live = async { homeLiveStrip(liveCats) }
        val trending = async { loadTrending(vodCats, this@XtreamContentRepository, catNames) }
        val fresh = async { loadNewSeries(seriesCats, this@XtreamContentRepository, catNames) }

        // Categories whose names mark them as new for the current year feed the
        // hero rails and the year rows.
        val year = currentYearUtc()
        val movieYearCats = vodCats.filter { isNewCategory(it.name, year) }
        val seriesYearCats = seriesCats.filter { isNewCategory(it.name, year) }
        val heroMovieTitles = async { heroMovies(movieYearCats, this@XtreamContentRepository, catNames) }
        val heroSeriesTitles = async { homeHeroSeries(seriesYearCats, catNames) }
        // One row per new category, up to eight each. Movies run first, then series.
        val newMovieRows = movieYearCats.take(8)
            .map { cat -> async { homeNewMovieRow(cat, catNames) } }
        val newSeriesRows = seriesYearCats.take(8)
            .map { cat -> async { newSeriesRow(cat, this@XtreamContentRepository, catNames) } }
        // A null row is dropped, and the rest keep their category order.
        val newMovieRowsResolved = newMovieRows.awaitAll().filterNotNull()
        val newSeriesRowsResolved = newSeriesRows.awaitAll().filterNotNull()
        // Later rails drop titles the year rows already showed, so nothing repeats
        // on the home screen.
        val featuredTitles = (newMovieRowsResolved + newSeriesRowsResolved)
            .map { it.title }.toSet()

        // Up to six movie and six series rails fill in beneath the year rows,
        // minus anything the year rows already showed.
        val extraMovies = load("movie rails") { movieRails() }.filterNot { it.title in featuredTitles }.take(6)
        // The repeats are filtered out before take(6), so later rails fill the slots: if two of
        // the first six repeat, rails seven and eight move up. Titles match only when exactly
        // equal.
        val extraSeries = load("series rails") { seriesRails() }.filterNot { it.title in featuredTitles }.take(6)

        HomeFeed(
            liveStrip = live.await(),
            featuredNewMovies = heroMovieTitles.await(),
            featuredNewSeries = heroSeriesTitles.await(),
            trendingMovies = trending.await(),
            newSeries = fresh.await(),
            newMovieCatRows = newMovieRowsResolved,
            newSeriesCatRows = newSeriesRowsResolved,
            extraRails = extraMovies + extraSeries,
        )
    }

    override suspend fun searchIndex(): List<Title> =
        searchIndexMemo.get(nowEpochSeconds()) {
            // Prime category names before building the index.
            primeCategoryNames()
            // Movies and series are fetched in parallel; a failing tier contributes no titles.
            // Folding runs off the main thread.
            val raw = buildSearchIndex()
            withContext(Dispatchers.Default) { raw.foldedTitleIndex() }
        }

    override suspend fun warmSearchIndex() {
        // Drive the memoised index build so the first real search is warm;
        // the result (or failure) is discarded here.
        runCatching { searchIndex() }
        // If the channel memo holds a folded view, materialise it off the
        // search path. No-op otherwise.
        val factory = channelMemo.peek() as? FoldedList<*> ?: return
        withContext(Dispatchers.Default) { factory.prefold() }
    }

    // Fetches series or movie details for the title and merges them into it;
    // any failure leaves the title unchanged.
    override suspend fun details(title: Title): Title {
        return try {
            // Non-numeric ids return the title as is, without calling the API.
            if (title.id.startsWith("series_")) {
                val sId = title.id.removePrefix("series_").toIntOrNull() ?: return title
                val d = api.getSeriesDetails(sId)
                // Seasons are taken in ascending key order, so episodes are grouped by season
                // while keeping the API order within each season. An episode season of 0 or less
                // falls back to its map key.
                val eps = d.seasons.toList().sortedBy { it.first }.flatMap { (seasonNum, list) ->
                    list.map { ep ->
                        Episode(
                            number      = ep.episodeNum,
                            title       = ep.title.ifBlank { "Episode ${ep.episodeNum}" },
                            duration    = ep.info?.duration?.ifBlank { null } ?: "",
                            synopsis    = ep.info?.plot.orEmpty(),
                            streamUrl   = api.episodeStreamUrl(ep),
                            // Episode-specific thumbnail.
                            stillUrl    = ep.info?.movieImage?.ifBlank { null },
                            season      = if (ep.season > 0) ep.season else seasonNum
                        )
                    }
                }
                // Blank API fields never overwrite existing values. Seasons is the highest key, so
                // keys {1, 2, 5} give 5, not 3; an empty map gives 1. Year is the first four
                // characters of the release date, so "2019-04-12" gives 2019.
                title.copy(
                    synopsis     = d.series.plot?.ifBlank { null } ?: title.synopsis,
                    cast         = d.series.cast?.ifBlank { null } ?: title.cast,
                    director     = d.series.director?.ifBlank { null } ?: title.director,
                    genres       = d.series.genre?.ifBlank { null } ?: title.genres,
                    backdropUrl  = d.series.backdropPath.firstOrNull() ?: title.backdropUrl,
                    trailerId    = d.series.youtubeTrailer ?: title.trailerId,
                    seasons      = d.seasons.keys.maxOrNull() ?: d.seasons.size.coerceAtLeast(1),
                    episodes     = eps,
                    year         = d.series.releaseDate?.take(4)?.toIntOrNull() ?: title.year,
                    releaseDate  = d.series.releaseDate?.ifBlank { null } ?: title.releaseDate,
                    rating       = d.series.rating5?.let { fmt1(it) } ?: title.rating
                )
            } else if (title.id.startsWith("movie_")) {
                val id = title.id.removePrefix("movie_").toIntOrNull() ?: return title
                // Fetch the full movie details to fill in the title.
                val movie = Movie(streamId = id, name = title.title, streamIcon = null, rating = null,
                    rating5 = null, categoryId = null, containerExtension = null)
                val d = api.getMovieDetails(id, movie)
                // The text duration wins over the seconds value. With neither, runtime becomes ""
                // and replaces any earlier value.
                val durStr = d.duration?.takeIf { it.isNotBlank() }
                    ?: d.durationSecs?.let { formatRuntimeSecs(it) } ?: ""
                // Trailer and backdrop are always replaced, even with null. Format upper-cases the
                // container extension, so "mkv" gives "MKV".
                title.copy(
                    synopsis        = d.plot?.ifBlank { null } ?: title.synopsis,
                    cast            = d.cast?.ifBlank { null } ?: title.cast,
                    director        = d.director?.ifBlank { null } ?: title.director,
                    genres          = d.genre?.ifBlank { null } ?: title.genres,
                    year            = d.releaseDate?.take(4)?.toIntOrNull() ?: title.year,
                    releaseDate     = d.releaseDate?.ifBlank { null } ?: title.releaseDate,
                    runtime         = durStr,
                    trailerId       = d.youtubeTrailer?.ifBlank { null },
                    backdropUrl     = d.backdropPath.firstOrNull()?.ifBlank { null },
                    format          = d.movie.containerExtension?.ifBlank { null }?.uppercase()
                        ?: title.format
                )
            } else title
        } catch (e: Throwable) { title }
    }

    /**
     * Any failure while fetching or mapping yields an empty list instead of throwing.
     */
    override suspend fun moreLikeThis(title: Title): List<Title> = runCatching {
        // Related titles are the other titles of the same category. Series siblings come
        // from get_series(cat); movies from get_movies(cat).
        primeCategoryNames()
        // Every kind other than SERIES uses the movie endpoints.
        val isSeries = title.kind == TitleKind.SERIES
        val cat = title.categoryId
        // A null category skips the category lookup and goes straight to the catalogue fallback.
        val sameCat: List<Title> = if (cat != null) {
            if (isSeries) api.getSeries(cat).map { it.toTitle() } else api.getMovies(cat).map { it.toTitle() }
        } else emptyList()
        // Self is removed before the emptiness check, so a category holding only this title falls
        // through to the whole catalogue.
        val pool = sameCat.filterNot { it.id == title.id }
        // Both paths return at most 14 titles.
        if (pool.isNotEmpty()) pool.take(14)
        else {
            // Nothing else in the category — fall back to the whole catalogue and strip self.
            val broad = if (isSeries) api.getSeries(null).map { it.toTitle() }
                        else api.getMovies(null).map { it.toTitle() }
            broad.filterNot { it.id == title.id }.take(14)
        }
    }.getOrElse { emptyList() }

    override suspend fun epg(channelId: String, limit: Int): List<Programme> {
        // The guide is looked up by the numeric stream id; a non-numeric id has no guide.
        val streamId = channelId.toIntOrNull() ?: return emptyList()
        return runCatching {
            api.getShortEpg(streamId, limit).map {
                // A missing description becomes an empty string.
                Programme(it.title, it.startTimestamp, it.stopTimestamp, it.description.orEmpty(), it.nowPlaying, it.hasArchive)
            }
        }.getOrElse { emptyList() }
    }

    override suspend fun fullEpg(channelId: String): List<Programme> {
        // "42" becomes stream 42; "abc" returns empty without any request.
        val streamId = channelId.toIntOrNull() ?: return emptyList()
        return runCatching {
            api.getFullEpg(streamId).map {
                Programme(it.title, it.startTimestamp, it.stopTimestamp, it.description.orEmpty(), it.nowPlaying, it.hasArchive)
            }
        }.getOrElse { emptyList() }
    }

    /**
     * Any failure returns null rather than throwing.
     */
    override suspend fun timeshiftUrl(channelId: String, startEpochSec: Long, durationMin: Int): String? =
        runCatching { api.timeshiftStreamUrl(channelId, startEpochSec, durationMin) }.getOrNull()

    override suspend fun favoriteTitles(ids: Set<String>): List<Title> {
        if (ids.isEmpty()) return emptyList()
        // Failure loading either movie or series rails returns an empty list, not partial
        // favorites.
        val movies = try { movieRails() } catch (e: Throwable) { return emptyList() }
        val series = try { seriesRails() } catch (e: Throwable) { return emptyList() }
        // A title appearing in several rails is kept once, by id.
        return try {
            (movies + series)
                .flatMap { it.items }
                .distinctBy { it.id }
                .filter { it.id in ids }
        } catch (e: Throwable) { emptyList() }
    }

    override suspend fun favoriteChannels(ids: Set<String>): List<Channel> {
        if (ids.isEmpty()) return emptyList()
        val catNameById = try { liveCats().associate { it.id to it.name } } catch (e: Throwable) { return emptyList() }
        val all = try { allChannels() } catch (e: Throwable) { return emptyList() }
        return try {
            // Favorite ids are strings, so streamId is compared as text; unknown categories are
            // labelled "Live".
            all.filter { it.streamId.toString() in ids }
                .map { ch -> ch.toDomain(catNameById[ch.categoryId] ?: "Live") }
        } catch (e: Throwable) { emptyList() }
    }

    override suspend fun search(query: String): List<Title> {
        val q = query.trim()
        if (isBlankForMatch(q)) return emptyList()
        return runCatching {
            // Matching runs on Dispatchers.Default; any failure yields no results.
            withContext(Dispatchers.Default) { searchIndex().searchMatches(q) }
        }.getOrDefault(emptyList())
    }

    override suspend fun searchChannels(query: String): List<Channel> {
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
                matched.take(CHANNEL_SEARCH_CAP).map { it.toDomain(catName[it.categoryId] ?: "Live") }
                    .let { if (matched.size > CHANNEL_SEARCH_CAP) CappedList(it, setOf(SearchSlice.Channels)) else it },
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
        private const val TAG = "Xtream"

        private const val MAX_RAILS = 30

        private const val RAIL_ITEMS = 25

        private const val HOME_RAILS = 6

        private const val LIVE_STRIP_ITEMS = 20

        private const val TRENDING_ITEMS = 12

        private const val NEW_SERIES_ITEMS = 6

        private const val NEW_CATEGORY_ROWS = 8

        private const val HOME_ROW_ITEMS = 12

        private const val HERO_NEW_CATS = 6

        private const val HERO_POOL_PER_KIND = 16

        /** "More like this" rail cap. */
        private const val MORE_LIKE_THIS_ITEMS = 14

        /**
         * The client-built buckets a user sees alongside the provider list; they map
         * to no provider category id.
         */
        internal val SYNTHETIC_BUCKETS = setOf(
            "All Movies",
            "All Series",
            "All Channels",
            "Favorites",
            "TV Guide",
        )
    }
}

package com.example.valvirix.data

import com.example.valvirix.data.xtream.Category
import com.example.valvirix.data.xtream.Movie
import com.example.valvirix.data.xtream.Series
import com.example.valvirix.data.xtream.XtreamApi
import com.example.valvirix.domain.Category as DomainCategory
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title
import com.example.valvirix.domain.TitleKind
import com.example.valvirix.platform.nowEpochSeconds
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class XtreamContentRepository(
    private val api: XtreamApi,
) : ContentRepository {

    // ── Series ────────────────────────────────────────────────────────────────

    private val seriesCatsMemo = CatalogMemo<Category>()
    /**
     * The .also step runs on every call, including when the memo returns a stored list.
     */
    private suspend fun seriesCats(): List<Category> =
        seriesCatsMemo.get(nowEpochSeconds()) { api.getSeriesCategories() }.also(::rememberSeriesCategoryNames)

    // Fixed Favorites / All Series entries first, then the server's series categories.
    override suspend fun seriesCategories(): List<DomainCategory> =
        listOf(DomainCategory("Favorites"), DomainCategory("All Series")) + seriesCats().map { DomainCategory(it.name) }

    // Series listing for one category; the label is resolved to an id via the memoized category list.
    override suspend fun series(categoryLabel: String?): List<Title> {
        // This runs before mapping, because toTitle's default catNames argument is read from
        // getCategoryNamesById().
        primeCategoryNames()
        val catId = resolveCategoryId(categoryLabel, ::seriesCats)
        // The default catNames argument is evaluated again for each item mapped.
        return api.getSeries(catId).map { it.toTitle() }
    }

    // One rail per series category, memoized.
    private val seriesRailsMemo = CatalogMemo<Rail>()

    /**
     * On a memo hit, no getSeries request is made.
     */
    override suspend fun seriesRails(): List<Rail> =
        seriesRailsMemo.get(nowEpochSeconds()) {
            buildRails(seriesCats()) { catId -> api.getSeries(catId).map { it.toTitle() } }
        }

    // Fetches each category's titles concurrently and turns them into rails.
    private suspend fun buildRails(
        cats: List<Category>,
        fetch: suspend (String) -> List<Title>,
    ): List<Rail> = coroutineScope {
        // Rails keep the category order, because awaitAll returns results in list order. If any
        // fetch fails, coroutineScope cancels the others and the whole call throws.
        cats.map { cat -> async { Rail(cat.name, fetch(cat.categoryId)) } }.awaitAll()
    }

    // Movie → [Title]; the category name is looked up in [catNames].
    private fun Movie.toTitle(catNames: Map<String, String> = getCategoryNamesById()): Title {
        val (pinkA, pinkB) = gradientFor(name)
        // year is 0 when added is null or not positive. rating prefers ratingFiveBased. A blank
        // extension becomes empty, and any other is upper-cased, so mkv becomes MKV.
        return Title(
            id = "movie_$streamId",
            name = name,
            kind = TitleKind.MOVIE,
            year = added?.takeIf { it > 0 }?.yearFromUnixSecondsUtc() ?: 0,
            genre = "",
            rating = (ratingFiveBased ?: rating)?.fmt1().orEmpty(),
            gradientFrom = pinkA,
            gradientTo = pinkB,
            streamUrl = api.movieStreamUrl(this),
            posterUrl = streamIcon,
            createdAt = added ?: 0L,
            sourceType = "Movie",
            categoryId = categoryId,
            categoryName = categoryId?.let { catNames[it] }.orEmpty(),
            containerExtension = containerExtension?.takeIf { it.isNotBlank() }?.uppercase().orEmpty(),
        )
    }

    private fun Series.toTitle(catNames: Map<String, String> = getCategoryNamesById()): Title {
        val (pinkA, pinkB) = gradientFor(name)
        // year is the first four characters of releaseDate, so "2019-04-12" gives 2019. A null or
        // non-numeric date gives 0. seasons is always 1.
        return Title(
            id = "series_$seriesId",
            name = name,
            kind = TitleKind.SERIES,
            year = releaseDate?.take(4)?.toIntOrNull() ?: 0,
            genre = genre.orEmpty(),
            rating = (ratingFiveBased ?: rating)?.fmt1().orEmpty(),
            synopsis = plot.orEmpty(),
            seasons = 1,
            cast = cast.orEmpty(),
            director = director.orEmpty(),
            posterUrl = cover,
            backdropUrl = backdropPaths.firstOrNull(),
            createdAt = lastModified ?: 0L,
            sourceType = "Series",
            categoryId = categoryId,
            categoryName = categoryId?.let { catNames[it] }.orEmpty(),
            gradientFrom = pinkA,
            gradientTo = pinkB,
            youtubeTrailer = youtubeTrailer,
            releaseDate = releaseDate.orEmpty(),
        )
    }
}

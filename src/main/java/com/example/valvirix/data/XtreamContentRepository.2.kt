package com.example.valvirix.data

import com.example.valvirix.data.xtream.Category
import com.example.valvirix.data.xtream.XtreamApi
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title
import com.example.valvirix.platform.nowEpochSeconds

/**
 * [ContentRepository] backed by a live [XtreamApi].
 */
class XtreamContentRepository(
    internal val api: XtreamApi,
    /**
     * Series category id → name map, replaced via [rememberSeriesCategoryNames] below.
     */
    private var seriesCategoryNames: Map<String, String> = emptyMap(),
) : ContentRepository {

    private fun rememberSeriesCategoryNames(cats: List<Category>) {
        // An empty category list leaves the previous map in place, so names learned earlier
        // survive a feed that returns nothing.
        if (cats.isNotEmpty()) seriesCategoryNames = cats.associate { it.id to it.name }
    }

    // Memoized movie rails and VOD category list, keyed by the current epoch second.
    private val movieRailsMemo = com.example.valvirix.data.CatalogMemo<Rail>()
    private val vodCatsMemo = com.example.valvirix.data.CatalogMemo<Category>()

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

    override suspend fun movieCategories(): List<com.example.valvirix.domain.Category> {
        // Synthetic buckets come first, followed by the provider's own VOD categories.
        val synthetic = listOf(
            com.example.valvirix.domain.Category("Favorites"),
            com.example.valvirix.domain.Category("All Movies"),
        )
        // The two synthetic buckets always lead, and provider categories follow in feed order.
        return synthetic + vodCats().map { com.example.valvirix.domain.Category(it.name) }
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

    companion object {
        internal val SYNTHETIC_BUCKETS: Set<String> = setOf(FAVORITES_CATEGORY, RECENTLY_WATCHED_CATEGORY)
    }

}

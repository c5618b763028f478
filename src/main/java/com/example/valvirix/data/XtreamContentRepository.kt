package com.example.valvirix.data

import com.example.valvirix.data.xtream.Category as XtreamCategory
import com.example.valvirix.data.xtream.Channel as XtreamLiveStream
import com.example.valvirix.data.xtream.XtreamApi
import com.example.valvirix.domain.Category
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title
import com.example.valvirix.platform.nowEpochSeconds

/**
 * Adapts an [XtreamApi] (which speaks category *ids* and raw DTOs) to the UI's
 * category *labels*. Synthetic buckets carry no `category_id` and pass through
 * with no category filter; a label that matches no provider category throws
 * [UnknownCategoryException].
 */
class XtreamContentRepository(
    private val api: XtreamApi,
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
    private suspend fun allChannels(): List<XtreamLiveStream> =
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

    private fun XtreamLiveStream.toDomain(categoryName: String) = Channel(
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

/*
 * Collects series for the home feed: for each category that pick returns from serCats and
 * Session.homeSeriesCategoryIds, it fetches that category's series, converts each to a Title, and
 * pools them in category order.
 */
package com.example.valvirix.data

import com.example.valvirix.data.xtream.Category
import com.example.valvirix.data.xtream.Series
import com.example.valvirix.domain.Title
import java.util.concurrent.CancellationException

/**
 * A null, empty or whitespace-only posterUrl all count as no poster.
 */
internal fun hasPoster(title: Title): Boolean = !title.posterUrl.isNullOrBlank()

/** Series in the chosen home categories, preferring ones with artwork, at most 6. */
internal suspend fun loadNewSeries(
    serCats: List<Category>,
    repository: XtreamContentRepository,
    catNames: Map<String, String>
): List<Title> {
    val series = pick(serCats, Session.homeSeriesCategoryIds)
        .flatMap { cat ->
            val what = "series in \"${cat.name}\""
            // A failing category is logged and contributes nothing; cancellation still propagates.
            val loaded: Result<List<Series>> = try {
                Result.success(repository.api.getSeries(cat.id))
            } catch (c: CancellationException) {
                throw c
            } catch (t: Throwable) {
                Log.w("Xtream", "$what failed", t)
                Result.failure(t)
            }
            loaded.getOrDefault(emptyList())
                .map { repository.toTitle(it, catNames) }
        }
    // The cap of 6 applies to preferWithArtwork's result, so that step decides which pooled titles
    // are kept.
    return series.preferWithArtwork(::hasPoster).take(6)
}

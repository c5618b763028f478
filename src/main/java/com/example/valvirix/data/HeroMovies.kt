package com.example.valvirix.data

import com.example.valvirix.data.xtream.Category
import com.example.valvirix.data.xtream.Movie
import com.example.valvirix.domain.Title

import java.util.concurrent.CancellationException

/**
 * Hero candidates: movies from up to six random categories, keeping only those with a poster,
 * shuffled and capped at 16.
 */
internal suspend fun heroMovies(
    newVodCats: List<Category>,
    repository: XtreamContentRepository,
    catNames: Map<String, String>,
): List<Title> {
    val out = ArrayList<Title>()
    // Categories are fetched one after another. With fewer than six, all are used, in random
    // order.
    for (cat in newVodCats.shuffled().take(6)) {
        // Cancellation is rethrown; any other failure is logged and the category is skipped.
        val movies: List<Movie> = try {
            repository.api.getMovies(cat.id)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Log.w("Xtream", "hero movies in \"${cat.name}\" failed", t)
            emptyList()
        }
        out.addAll(movies.map { repository.toTitle(it, catNames) })
    }
    // The second shuffle mixes movies across categories before the cap. For example, six
    // categories of 100 posters give 600 candidates, and 16 are returned.
    return out.filter { !it.posterUrl.isNullOrBlank() }.shuffled().take(16)
}

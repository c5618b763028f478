package com.example.valvirix.data

import com.example.valvirix.data.xtream.Category
import com.example.valvirix.domain.CardShape
import com.example.valvirix.domain.Rail
import java.util.concurrent.CancellationException

/** One poster row of up to 12 titles from a movie category, or null when none has a poster. */
internal suspend fun XtreamContentRepository.homeNewMovieRow(
    cat: Category,
    catNames: Map<String, String>,
): Rail? {
    // A failed load is logged and treated as no movies; cancellation is rethrown.
    val movies = try {
        Result.success(api.getMovies(cat.id))
    } catch (c: CancellationException) {
        throw c
    } catch (t: Throwable) {
        Log.w("Xtream", "new movies in \"${cat.name}\" failed", t)
        Result.failure(t)
    }.getOrDefault(emptyList())
    // Poster filtering comes before take(12), so the row holds the first 12 movies with posters,
    // in API order and unshuffled.
    val titles = movies
        .map { it.toTitle(catNames) }
        .filter { !it.posterUrl.isNullOrBlank() }
        .take(12)
    // A failed load and a category without posters both yield null, not an empty rail.
    return if (titles.isEmpty()) null else Rail(cat.name, CardShape.POSTER, titles)
}

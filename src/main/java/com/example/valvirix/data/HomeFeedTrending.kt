package com.example.valvirix.data

import com.example.valvirix.data.xtream.Category
import com.example.valvirix.data.xtream.Movie
import com.example.valvirix.domain.Title
import java.util.concurrent.CancellationException

/** Movies in the chosen home categories, preferring ones with artwork, at most 12. */
internal suspend fun loadTrending(
    vodCats: List<Category>,
    repository: XtreamContentRepository,
    catNames: Map<String, String>
): List<Title> {
    // Categories are fetched one after another, and the results keep the order that pick returns.
    val movies = pick(vodCats, Session.homeMovieCategoryIds)
        .flatMap { cat ->
            val what = "movies in \"${cat.name}\""
            // A failing category is logged and contributes nothing; cancellation still propagates.
            val loaded: Result<List<Movie>> = try {
                Result.success(repository.api.getMovies(cat.id))
            } catch (c: CancellationException) {
                // Rethrown so a cancelled load stops instead of being logged as a failure.
                throw c
            } catch (t: Throwable) {
                Log.w("Xtream", "$what failed", t)
                Result.failure(t)
            }
            loaded.getOrDefault(emptyList())
                .map { repository.toTitle(it, catNames) }
        }
    // The cap of 12 applies after preferWithArtwork has reordered the list.
    return movies.preferWithArtwork(::hasPoster).take(12)
}

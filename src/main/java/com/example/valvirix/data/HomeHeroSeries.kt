package com.example.valvirix.data

import com.example.valvirix.data.xtream.Category
import com.example.valvirix.domain.Title
import java.util.concurrent.CancellationException

/** Up to 16 series titles with posters, drawn from up to six shuffled “new” categories. */
internal suspend fun XtreamContentRepository.homeHeroSeries(
    newSerCats: List<Category>,
    catNames: Map<String, String>,
): List<Title> {
    val out = ArrayList<Title>()
    // Shuffling before take(6) varies which categories are used when more than six exist.
    newSerCats.shuffled().take(6).forEach { cat ->
        // A failed category is logged and contributes nothing; cancellation is rethrown.
        val series = try {
            Result.success(api.getSeries(cat.id))
        } catch (c: CancellationException) {
            throw c
        } catch (t: Throwable) {
            Log.w("Xtream", "hero series in \"${cat.name}\" failed", t)
            Result.failure(t)
        }.getOrDefault(emptyList())
        series
            .map { it.toTitle(catNames) }
            .let { out.addAll(it) }
    }
    // Posters are filtered after pooling, so the 16 can come from any mix of categories;
    // reshuffling interleaves them.
    return out
        .filter { !it.posterUrl.isNullOrBlank() }
        .shuffled()
        .take(16)
}

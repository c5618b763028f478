package com.example.valvirix.data

import com.example.valvirix.data.xtream.Category
import com.example.valvirix.data.xtream.Series
import com.example.valvirix.domain.CardShape
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title
import java.util.concurrent.CancellationException

/** A poster rail of up to 12 series from one category, or null when none has a poster. */
internal suspend fun newSeriesRow(
    cat: Category,
    repository: XtreamContentRepository,
    catNames: Map<String, String>
): Rail? {
    val what = "new series in \"${cat.name}\""
    // A failing load is logged and yields no rail; cancellation still propagates.
    val loaded: Result<List<Series>> = try {
        Result.success(repository.api.getSeries(cat.id))
    } catch (c: CancellationException) {
        // This catch must come before the Throwable catch, which would otherwise swallow
        // cancellation.
        throw c
    } catch (t: Throwable) {
        Log.w("Xtream", "$what failed", t)
        Result.failure(t)
    }
    val titles = loaded.getOrDefault(emptyList())
        .map { repository.toTitle(it, catNames) }
        .filter { !it.posterUrl.isNullOrBlank() }
        .take(12)
    // A failed load and a category without posters both end here as null.
    return titles.takeIf { it.isNotEmpty() }?.let { Rail(cat.name, CardShape.POSTER, it) }
}

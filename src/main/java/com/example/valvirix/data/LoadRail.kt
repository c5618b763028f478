package com.example.valvirix.data

import com.example.valvirix.data.xtream.Category
import com.example.valvirix.domain.CardShape
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title

import java.util.concurrent.CancellationException

/**
 * Fetches one category's items into a [Rail], or null if it has none or the fetch failed.
 * [fetch] maps a category id to its [Title]s. Caps at 25 per rail.
 */
internal suspend fun loadRail(
    cat: Category,
    fetch: suspend (categoryId: String) -> List<Title>,
): Rail? {
    // Cancellation is rethrown; any other failure is logged and treated as an empty category.
    val items: List<Title> = try {
        fetch(cat.id)
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        Log.w("Xtream", "items in \"${cat.name}\" failed", t)
        emptyList()
    }
    // The cap comes before the emptiness check, so 40 items give a 25-item rail and 0 items give
    // null, which drops the category.
    return items
        .take(25)
        .takeIf { it.isNotEmpty() }
        ?.let { Rail(cat.name, CardShape.POSTER, it) }
}

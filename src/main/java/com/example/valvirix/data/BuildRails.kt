/*
 * Builds rails by loading the first thirty categories concurrently through loadRail, then dropping
 * the empty or failed ones.
 */
package com.example.valvirix.data

import com.example.valvirix.data.xtream.Category
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** Builds content rails concurrently (bounded to the first 30 categories). */
internal suspend fun buildRails(
    cats: List<Category>,
    fetch: suspend (categoryId: String) -> List<Title>,
): List<Rail> = coroutineScope {
    // awaitAll keeps category order, and loadRail returns null on a failed fetch rather than
    // throwing, so one bad category doesn't cancel the others.
    cats.take(30).map { cat -> async { loadRail(cat, fetch) } }.awaitAll().filterNotNull()
}

package com.example.valvirix.data

import com.example.valvirix.data.xtream.Category
import com.example.valvirix.domain.Channel
import java.util.concurrent.CancellationException

/** Up to 20 live channels for the home strip. */
internal suspend fun XtreamContentRepository.homeLiveStrip(liveCats: List<Category>): List<Channel> {
    // A failed load is logged and treated as no channels; cancellation is rethrown.
    val all = try {
        Result.success(allChannels())
    } catch (c: CancellationException) {
        throw c
    } catch (t: Throwable) {
        Log.w("Xtream", "live line-up for home failed", t)
        Result.failure(t)
    }.getOrDefault(emptyList())
    if (all.isEmpty()) return emptyList()
    val catNames = liveCats.associate { it.id to it.name }
    // Configured categories are used when any match; otherwise all live categories are used,
    // capped at 10.
    val cats = pickCategories(liveCats, Session.homeLiveCategoryIds)
        .ifEmpty { liveCats }
        .take(10)
    val pool = if (cats.isEmpty()) all
    else cats.flatMap { cat -> all.filter { it.categoryId == cat.id }.take(8) }
    return pool.preferWithArtwork { !it.streamIcon.isNullOrBlank() }
        .distinctBy { it.streamId }
        .shuffled()
        .take(20)
        .map { ch -> ch.toDomain(catNames[ch.categoryId] ?: "Live") }
}

/** The categories the user chose for the home strip, matched by name; empty when none match. */
internal fun pickCategories(cats: List<Category>, chosen: Set<String>): List<Category> =
    cats.filter { it.name in chosen }

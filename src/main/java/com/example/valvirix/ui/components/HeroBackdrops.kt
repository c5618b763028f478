package com.example.valvirix.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalWindowInfo
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Title
import com.example.valvirix.platformIsDesktop
import com.example.valvirix.ui.LocalIsShort
import com.example.valvirix.ui.LocalIsTv
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Resolves hero backdrops for the first [MaxPrefetch] titles that have none yet.
 *
 * Results are keyed by title id; an empty string marks a title for which no backdrop was found.
 * Failed lookups leave the title out of the map.
 */
@Composable
internal fun rememberHeroBackdrops(
    titles: List<Title>,
    enabled: Boolean = true,
): Map<String, String> {
    val repo = Session.repository
    // A new repository gets a fresh map, so results from the previous one are dropped.
    val resolved = remember(repo) { mutableStateMapOf<String, String>() }
    val targets = if (enabled) titles.take(MaxPrefetch) else emptyList()

    // Keyed on ids, so a changed or reordered list restarts the effect; entries already resolved
    // are kept and skipped.
    LaunchedEffect(targets.map { it.id }, repo) {
        // Skip ids that were already resolved and titles that already carry a backdrop.
        val pending = targets.filter { !resolved.containsKey(it.id) && it.backdropUrl.isNullOrBlank() }
        // Fetch in small parallel batches to cap the number of concurrent requests.
        pending.chunked(Concurrency).forEach { batch ->
            coroutineScope {
                batch.map { title ->
                    async {
                        // A failure writes nothing, so that title is tried again the next time the
                        // effect runs.
                        runCatching { repo.heroBackdrop(title) }
                            .onSuccess { resolved[title.id] = it.orEmpty() }
                    }
                }.awaitAll()
            }
        }
    }

    return resolved
}

/** True when the window is landscape, short, a TV, or the platform is desktop. */
@Composable
internal fun heroWantsBackdrop(): Boolean {
    val size = LocalWindowInfo.current.containerSize
    return (size.width > size.height) || LocalIsShort.current || LocalIsTv.current || platformIsDesktop
}

internal fun Title.withHeroBackdrop(backdrops: Map<String, String>): Title {
    if (!backdropUrl.isNullOrBlank()) return this
    val backdrop = backdrops[id] ?: return this
    // An empty entry means the lookup found no backdrop.
    if (backdrop.isBlank()) return this
    return copy(backdropUrl = backdrop)
}

private const val MaxPrefetch = 24
/**
 * With 24 titles this gives at most 8 batches, run one after another.
 */
private const val Concurrency = 3

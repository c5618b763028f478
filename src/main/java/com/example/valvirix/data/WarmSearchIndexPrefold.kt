package com.example.valvirix.data

import kotlinx.coroutines.CoroutineScope

/**
 * Prefolds [lineUp] for the search index and returns the folded list.
 */
class WarmSearchIndexPrefold(private val lineUp: FoldedList<*>) {
    /**
     * Suspends until prefold finishes, then returns the folded list it produced.
     */
    suspend operator fun invoke(scope: CoroutineScope): FoldedList<*> = lineUp.prefold()
}

package com.example.valvirix.data

/**
 * A list that can carry its items' names folded for matching ([normalizeForMatch]), so repeated
 * searches fold each name once. [folded] is null until [prefold] has run.
 */
class FoldedList<T>(private val items: List<T>, private val nameOf: (T) -> String) : List<T> by items {
    @Volatile
    var folded: List<String>? = null
        private set

    /** Folds every name once; later calls reuse the result. */
    fun prefold(): FoldedList<T> {
        if (folded == null) folded = items.map { normalizeForMatch(nameOf(it)) }
        return this
    }

    /** The items whose folded name contains the already-normalized [q]. */
    fun filterFolded(q: String): List<T> {
        val names = prefold().folded!!
        return items.filterIndexed { i, _ -> names[i].contains(q) }
    }
}

/** A search result cut to a cap; [truncated] names the slices that lost items. */
class CappedList<T>(private val items: List<T>, val truncated: Set<SearchSlice>) : List<T> by items

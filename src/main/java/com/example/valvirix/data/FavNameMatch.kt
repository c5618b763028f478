package com.example.valvirix.data

/** Outcome of [matchFavoriteNames]: the local items that matched, plus
 *  the incoming names that had no match in the local list (missing). */
data class FavNameMatch<T>(val matched: List<T>, val missing: List<String>)

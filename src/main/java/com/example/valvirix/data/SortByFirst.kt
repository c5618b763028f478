package com.example.valvirix.data

/** Orders pairs by their Int first component. */
private class SortByFirst<T> : Comparator<Pair<Int, T>> {
    /**
     * Second components are ignored, and equal firsts compare as 0.
     */
    override fun compare(a: Pair<Int, T>, b: Pair<Int, T>): Int = compareValues(a.first, b.first)
}

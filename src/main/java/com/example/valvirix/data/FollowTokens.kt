package com.example.valvirix.data

// ---------- Follow tokens ----------
// A follow token names a followed browse category by a scheme prefix plus the category label.
// vc = VOD category (movies), sc = series category.
object FollowTokens {
    private const val MOVIE = "vc:"
    private const val SERIES = "sc:"

    /**
     * The label is appended unchanged, so an empty label yields just the prefix.
     */
    fun movieCategory(label: String): String = MOVIE + label
    fun seriesCategory(label: String): String = SERIES + label

    fun isMovieCategory(token: String): Boolean = token.startsWith(MOVIE)
    fun isSeriesCategory(token: String): Boolean = token.startsWith(SERIES)

    // The label of a category token (`vc:` or `sc:`), null for anything else.
    fun labelOf(token: String): String? = when {
        // Only the prefix is removed, so "vc:a:b" gives "a:b" and "vc:" gives "", not null.
        token.startsWith(MOVIE) -> token.removePrefix(MOVIE)
        token.startsWith(SERIES) -> token.removePrefix(SERIES)
        else -> null
    }
}

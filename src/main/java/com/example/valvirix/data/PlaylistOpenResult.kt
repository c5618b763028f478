package com.example.valvirix.data

/**
 * Outcome of an attempt to open a playlist.
 */
data class PlaylistOpenResult(
    val ok: Boolean,
    val name: String = "",
    val url: String = "",
    val locked: Boolean = false,
    val message: String = "",
    val hiddenLiveCategories: List<String> = emptyList(),
    val epgUrl: String = "",
    val reached: Boolean = true,
)

package com.example.valvirix.ui.screens

import com.example.valvirix.data.WatchEntry
import com.example.valvirix.domain.Episode

/**
 * What "resume this show" should act on: the [episode], whether it is [partWay] through,
 * and, if there is one, the watch record [row] to seek to.
 */
data class SeriesResume(
    val episode: Episode,
    val partWay: Boolean,
    val row: WatchEntry? = null,
)

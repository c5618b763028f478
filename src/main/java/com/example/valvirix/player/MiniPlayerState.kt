package com.example.valvirix.player

import com.example.valvirix.domain.Title

/**
 * Everything needed to rebuild an in-window mini player.
 */
data class MiniPlayerState(
    val title: Title,
    val label: String?,
    val url: String,
    val isLive: Boolean,
    /** Titles to step through with prev/next; empty when there is no list. */
    val playlist: List<Title> = emptyList(),
    val playlistIndex: Int = 0,
    /** Where to resume when restoring. */
    val startPositionMs: Long = 0L,
    val startedFromDownload: Boolean = false,
    val copyRejected: Boolean = false,
)

package com.example.valvirix.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class DownloadItem(
    val id: String,
    val title: String,
    val posterUrl: String? = null,
    val url: String,
    val path: String,
    val totalBytes: Long = 0,
    val downloadedBytes: Long = 0,
    val state: String = "downloading", // downloading | queued | done | failed
    @Transient val speedBytesPerSec: Long = 0,
    @Transient val etaSeconds: Long = -1,
    val missStreak: Int = 0,
    // Season/episode label, e.g. "S1 E3". Falls back to episodeLabelFromId(id) when blank.
    val subtitle: String = ""
) {
    /**
     * Unknown size (totalBytes 0) reads as 0 progress; the value is clamped, so 150 of 100 bytes
     * shows 1.0.
     */
    val progress: Float
        get() = if (totalBytes > 0) (downloadedBytes.toFloat() / totalBytes).coerceIn(0f, 1f) else 0f
    val done: Boolean get() = state == "done"
    val failed: Boolean get() = state == "failed"
    val queued: Boolean get() = state == "queued"
    /**
     * Queued items count as active alongside downloading ones.
     */
    val active: Boolean get() = state == "downloading" || state == "queued"
    val episodeLabel: String
        get() = subtitle.ifBlank { episodeLabelFromId(id) }
    /** "Title · S1 E3" — or just the title for movies/items with no episode. */
    val displayTitle: String
        get() = episodeLabel.let { if (it.isBlank()) title else "$title · $it" }
}

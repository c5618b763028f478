package com.example.valvirix.domain

import kotlinx.serialization.Serializable

/**
 * The domain model the whole UI renders. The gradient fields give a card
 * something to draw when no poster art is available; a real artwork URL is
 * drawn over it.
 *
 * Only the fields without a default are required to construct a Title;
 * everything else has a default, so a sparse source can leave those fields out.
 */
@Serializable
data class Title(
    // ---- required ----
    val id: String,
    val title: String,
    val kind: TitleKind,
    val year: Int,
    /** Already-joined genre label, e.g. "Sci‑fi · Thriller". */
    val genres: String,

    // ---- optional, with defaults ----
    val rating: String = "",
    val maturity: String = "",

    // ---- required ----
    // Gradient colours are ARGB Longs (no Compose import in the domain layer).
    val gradientFrom: Long,
    val gradientTo: Long,

    // ---- optional, with defaults ----
    val synopsis: String = "",
    /** Number of seasons. 0 = unknown. */
    val seasons: Int = 0,
    /** Card badge such as "New" or "4K UHD"; null = no badge. */
    val badge: String? = null,
    /** Eligible to headline the hero carousel. */
    val featured: Boolean = false,
    /** 0f..1f resume position. */
    val progress: Float = 0f,
    /** Sort key for "Recently Added"; larger = newer. */
    val addedAt: Long = 0L,
    /** Alternate title rendered under the main one. */
    val subtitle: String = "",
    /** Render [subtitle] right-to-left. */
    val rtl: Boolean = false,
    val cast: String = "",
    val director: String = "",
    /** Resolved episode list; empty when none is known. */
    val episodes: List<Episode> = emptyList(),

    /** Playback URL; null when the title has none. */
    val streamUrl: String? = null,
    /** Real artwork URL overlaid on the gradient placeholder. */
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    /** Provider category id. */
    val categoryId: String? = null,
    val categoryName: String = "",
    /** Video id for a trailer; null when none. */
    val trailerId: String? = null,
    val runtime: String = "",
    val releaseDate: String = "",
    /** Container hint, e.g. "mkv". */
    val format: String = "",
) {
    /** A title counts as a series either by its kind or by a known season count. */
    val isSeries: Boolean get() = kind == TitleKind.SERIES || seasons > 0
}

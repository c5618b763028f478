package com.example.valvirix.data

import com.example.valvirix.domain.Title
import com.example.valvirix.domain.TitleKind
import kotlinx.serialization.Serializable

/**
 * One thing the user is currently watching (or paused mid-watch).
 *
 * Keyed by an id prefixed with `movie_` or `series_`. It carries the Title
 * shape (kind, poster, gradient) plus the stream to resume. Position and
 * duration drive the progress bar.
 */
@Serializable
data class WatchEntry(
    val id: String,
    val title: String,
    val subtitle: String = "",
    val isSeries: Boolean = false,
    val gradientFrom: Long = 0L,
    val gradientTo: Long = 0L,
    val posterUrl: String? = null,
    /** The URL to play. */
    val streamUrl: String? = null,
    val label: String? = null,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val updatedAt: Long = 0L,
    val categoryName: String = "",
) {
    /** Resume fraction in 0f..1f for the progress bar. */
    val fraction: Float
        get() = if (durationMs > 0L) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f

    /** Reconstruct the Title (kept kind/gradient/poster) so it can be replayed. */
    fun toTitle(): Title = Title(
        id = id,
        title = title,
        kind = if (isSeries) TitleKind.SERIES else TitleKind.MOVIE,
        year = 0,
        rating = "",
        gradientFrom = gradientFrom,
        gradientTo = gradientTo,
        progress = fraction,
        genres = subtitle,
        posterUrl = posterUrl,
        streamUrl = streamUrl,
        categoryName = categoryName,
    )

    /**
     * Construct a Title suitable for the details page.
     * Returns null for ids with an unknown prefix, and for movie entries
     * whose stream URL points at a series.
     */
    fun detailsTitle(): Title? {
        return when {
            // The episode-specific stream, progress and subtitle are dropped here; seasons is
            // fixed at 1.
            id.startsWith("series_") -> {
                // Strip the episode part of the id to get the series id.
                Title(
                    id = EPISODE_ID_SUFFIX.replace(id, ""),
                    title = title,
                    kind = TitleKind.SERIES,
                    year = 0,
                    genres = "",
                    rating = "",
                    gradientFrom = gradientFrom,
                    gradientTo = gradientTo,
                    seasons = 1,
                    posterUrl = posterUrl,
                    categoryName = categoryName,
                )
            }
            id.startsWith("movie_") -> {
                // A null streamUrl makes this false, so a movie entry with no stream still gets a
                // details page.
                if (streamUrl?.contains("/series/") == true) {
                    null
                } else {
                    // Forces MOVIE even when the series flag is true. This branch keeps progress
                    // and streamUrl from toTitle, while the series branch leaves them out.
                    toTitle().copy(kind = TitleKind.MOVIE)
                }
            }
            else -> null
        }
    }

    /**
     * Returns a non-hidden Title for detail-page navigation, or null
     * if it is hidden or no title can be constructed.
     */
    fun pageToOpen(isHidden: (String) -> Boolean): Title? {
        // The hidden check runs on the details id, not the entry id, so for series entries it sees
        // the id with EPISODE_ID_SUFFIX removed.
        val t = detailsTitle() ?: return null
        return if (isHidden(t.id)) null else t
    }
}

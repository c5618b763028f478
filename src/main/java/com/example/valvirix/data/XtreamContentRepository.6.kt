package com.example.valvirix.data

import com.example.valvirix.data.xtream.Movie
import com.example.valvirix.data.xtream.XtreamApi
import com.example.valvirix.domain.Episode
import com.example.valvirix.domain.Title

class XtreamContentRepository(private val api: XtreamApi) : ContentRepository {

    // Fetches series or movie details for the title and merges them into it;
    // any failure leaves the title unchanged.
    override suspend fun details(title: Title): Title {
        return try {
            // Non-numeric ids return the title as is, without calling the API.
            if (title.id.startsWith("series_")) {
                val sId = title.id.removePrefix("series_").toIntOrNull() ?: return title
                val d = api.getSeriesDetails(sId)
                // Seasons are taken in ascending key order, so episodes are grouped by season
                // while keeping the API order within each season. An episode season of 0 or less
                // falls back to its map key.
                val eps = d.seasons.toList().sortedBy { it.first }.flatMap { (seasonNum, list) ->
                    list.map { ep ->
                        Episode(
                            number      = ep.episodeNum,
                            title       = ep.title.ifBlank { "Episode ${ep.episodeNum}" },
                            runtime     = ep.info?.duration?.ifBlank { null } ?: "",
                            synopsis    = ep.info?.plot.orEmpty(),
                            streamUrl   = api.episodeStreamUrl(ep),
                            // Episode-specific thumbnail.
                            thumbnailUrl = ep.info?.movieImage?.ifBlank { null },
                            season      = if (ep.season > 0) ep.season else seasonNum
                        )
                    }
                }
                // Blank API fields never overwrite existing values. Seasons is the highest key, so
                // keys {1, 2, 5} give 5, not 3; an empty map gives 1. Year is the first four
                // characters of the release date, so "2019-04-12" gives 2019.
                title.copy(
                    synopsis     = d.series.plot?.ifBlank { null } ?: title.synopsis,
                    cast         = d.series.cast?.ifBlank { null } ?: title.cast,
                    director     = d.series.director?.ifBlank { null } ?: title.director,
                    genres       = d.series.genre?.ifBlank { null } ?: title.genres,
                    backdropUrl  = d.series.backdropPaths.firstOrNull() ?: title.backdropUrl,
                    trailerId    = d.series.youtubeTrailer ?: title.trailerId,
                    seasons      = d.seasons.keys.maxOrNull() ?: d.seasons.size.coerceAtLeast(1),
                    episodes     = eps,
                    year         = d.series.releaseDate?.take(4)?.toIntOrNull() ?: title.year,
                    releaseDate  = d.series.releaseDate?.ifBlank { null } ?: title.releaseDate,
                    rating       = d.series.ratingFiveBased?.let { fmt1(it) } ?: title.rating
                )
            } else if (title.id.startsWith("movie_")) {
                val id = title.id.removePrefix("movie_").toIntOrNull() ?: return title
                // Fetch the full movie details to fill in the title.
                val movie = Movie(id = id, name = title.title, streamIcon = null, categoryId = null,
                    rating5based = null, genre = null, releaseDate = null)
                val d = api.getMovieDetails(id, movie)
                // The text duration wins over the seconds value. With neither, runtime becomes ""
                // and replaces any earlier value.
                val durStr = d.duration?.takeIf { it.isNotBlank() }
                    ?: d.durationSecs?.let { formatRuntimeSecs(it) } ?: ""
                // Trailer and backdrop are always replaced, even with null. Format upper-cases the
                // container extension, so "mkv" gives "MKV".
                title.copy(
                    synopsis        = d.plot?.ifBlank { null } ?: title.synopsis,
                    cast            = d.cast?.ifBlank { null } ?: title.cast,
                    director        = d.director?.ifBlank { null } ?: title.director,
                    genres          = d.genre?.ifBlank { null } ?: title.genres,
                    year            = d.releaseDate?.take(4)?.toIntOrNull() ?: title.year,
                    releaseDate     = d.releaseDate?.ifBlank { null } ?: title.releaseDate,
                    runtime         = durStr,
                    trailerId       = d.youtubeTrailer?.ifBlank { null },
                    backdropUrl     = d.backdropPaths.firstOrNull()?.ifBlank { null },
                    format          = d.movie.containerExtension?.ifBlank { null }?.uppercase()
                        ?: title.format
                )
            } else title
        } catch (e: Throwable) { title }
    }
}

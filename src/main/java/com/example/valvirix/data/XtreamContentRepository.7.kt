package com.example.valvirix.data

import com.example.valvirix.data.xtream.XtreamApi
import com.example.valvirix.domain.Programme
import com.example.valvirix.domain.Title
import com.example.valvirix.domain.TitleKind

// XtreamContentRepository looks up titles related to a given title and fetches electronic
// programme guide entries for a channel. Members used here and declared elsewhere in the class:
//
//   internal val SYNTHETIC_BUCKETS: Set<String>   (companion object)
//   private suspend fun primeCategoryNames()
//   fun Movie.toTitle(map: Map<*, *>...): Title   (map has a default)
//   fun Series.toTitle(map: Map<*, *>...): Title  (map has a default)
class XtreamContentRepository(private val api: XtreamApi) : ContentRepository {

    /**
     * Any failure while fetching or mapping yields an empty list instead of throwing.
     */
    override suspend fun moreLikeThis(title: Title): List<Title> = runCatching {
        // Related titles are the other titles of the same category. Series siblings come
        // from get_series(cat); movies from get_movies(cat).
        primeCategoryNames()
        // Every kind other than SERIES uses the movie endpoints.
        val isSeries = title.kind == TitleKind.SERIES
        val cat = title.categoryId
        // A null category skips the category lookup and goes straight to the catalogue fallback.
        val sameCat: List<Title> = if (cat != null) {
            if (isSeries) api.getSeries(cat).map { it.toTitle() } else api.getMovies(cat).map { it.toTitle() }
        } else emptyList()
        // Self is removed before the emptiness check, so a category holding only this title falls
        // through to the whole catalogue.
        val pool = sameCat.filterNot { it.id == title.id }
        // Both paths return at most 14 titles.
        if (pool.isNotEmpty()) pool.take(14)
        else {
            // Nothing else in the category — fall back to the whole catalogue and strip self.
            val broad = if (isSeries) api.getSeries(null).map { it.toTitle() }
                        else api.getMovies(null).map { it.toTitle() }
            broad.filterNot { it.id == title.id }.take(14)
        }
    }.getOrElse { emptyList() }

    override suspend fun epg(channelId: String, limit: Int): List<Programme> {
        // The guide is looked up by the numeric stream id; a non-numeric id has no guide.
        val streamId = channelId.toIntOrNull() ?: return emptyList()
        return runCatching {
            api.getShortEpg(streamId, limit).map {
                // A missing description becomes an empty string.
                Programme(it.title, it.start, it.end, it.description.orEmpty(), it.nowPlaying, it.hasArchive)
            }
        }.getOrElse { emptyList() }
    }

    override suspend fun fullEpg(channelId: String): List<Programme> {
        // "42" becomes stream 42; "abc" returns empty without any request.
        val streamId = channelId.toIntOrNull() ?: return emptyList()
        return runCatching {
            api.getFullEpg(streamId).map {
                Programme(it.title, it.start, it.end, it.description.orEmpty(), it.nowPlaying, it.hasArchive)
            }
        }.getOrElse { emptyList() }
    }

}

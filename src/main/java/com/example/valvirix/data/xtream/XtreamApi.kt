/*
 * Talks to an Xtream-style server: each JSON call is a GET on one player_api.php URL carrying
 * username, password and usually an `action`, decoded by Ktor into DTOs and mapped through the
 * lenient `as*OrNull` helpers into domain types. List mappers drop entries whose id can't be read,
 * and blank strings usually become null. Authentication, categories, streams and series let
 * request or parsing failures propagate, while movie details and EPG turn them into fallback
 * values. Playback URLs are built by plain string templates that put the credentials in the path,
 * with no request made. `close` releases the one shared HttpClient, so it belongs after the last
 * call.
 */
package com.example.valvirix.data.xtream

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlin.coroutines.cancellation.CancellationException

/**
 * Holds one set of credentials and one HttpClient that every request goes through;
 * `defaultClient()` supplies it unless one is passed in.
 */
class XtreamApi(
    private val credentials: XtreamCredentials,
    private val client: HttpClient = defaultClient()
) {
    /**
     * Built once from `baseUrl` as given; every JSON endpoint below differs only in its query
     * parameters.
     */
    private val apiUrl = "${credentials.baseUrl}/player_api.php"

    // ---------- Auth ----------
    suspend fun authenticate(): UserInfo {
        // The auth call sends no `action`, so the response is decoded as the account's `user_info`
        // block.
        val response = client.get(apiUrl) {
            parameter("username", credentials.username)
            parameter("password", credentials.password)
        }.body<AuthResponseDto>()
        // A response without `user_info` is reported as an IllegalStateException, separately from
        // a rejected login.
        val u = response.userInfo ?: throw IllegalStateException("No user_info in response")
        // `auth` may arrive as a number or a string, and only a value that parses to 1 passes; a
        // missing or unparsable flag gives null, which also fails.
        val authFlag = asIntOrNull(u.auth)
        if (authFlag != 1) {
            // Each detail is nulled when it carries nothing: a blank status or message, or an
            // expiry of 0 or less, so `exp_date` "0" yields a null expiry.
            throw XtreamAuthException(
                u.status?.trim()?.takeIf { it.isNotEmpty() },
                asLongOrNull(u.expDate)?.takeIf { it > 0 },
                u.message?.takeIf { it.isNotBlank() }
            )
        }
        // Missing counters fall back to 0 active connections and a maximum of 1.
        return UserInfo(
            username = u.username.orEmpty(),
            status = u.status.orEmpty(),
            expDate = asLongOrNull(u.expDate),
            isTrial = asBoolFromInt(u.isTrial),
            activeCons = asIntOrNull(u.activeCons) ?: 0,
            maxConnections = asIntOrNull(u.maxConnections) ?: 1,
            createdAt = asLongOrNull(u.createdAt),
            allowedFormats = u.allowedFormats
        )
    }

    // ---------- Categories ----------
    suspend fun getLiveCategories(): List<Category> = fetchCategories("get_live_categories")
    suspend fun getVodCategories(): List<Category> = fetchCategories("get_vod_categories")
    suspend fun getSeriesCategories(): List<Category> = fetchCategories("get_series_categories")

    /**
     * Shared by the three category getters, which differ only in `action`.
     */
    private suspend fun fetchCategories(action: String): List<Category> {
        val resp = client.get(apiUrl) {
            parameter("username", credentials.username)
            parameter("password", credentials.password)
            parameter("action", action)
        }.body<List<CategoryDto>>()
        // A category whose id can't be read as a string is dropped, while a missing name becomes
        // "" and a missing parent stays null.
        return resp.mapNotNull { d ->
            val id = asStringOrNull(d.categoryId) ?: return@mapNotNull null
            Category(
                categoryId = id,
                categoryName = d.categoryName.orEmpty(),
                parentId = asStringOrNull(d.parentId)
            )
        }
    }

    // ---------- Live ----------
    suspend fun getLiveStreams(categoryId: String? = null): List<Channel> {
        val resp = client.get(apiUrl) {
            parameter("username", credentials.username)
            parameter("password", credentials.password)
            parameter("action", "get_live_streams")
            // With a null `categoryId` no `category_id` parameter is sent at all.
            if (categoryId != null) parameter("category_id", categoryId)
        }.body<List<LiveStreamDto>>()
        return resp.mapNotNull { d ->
            val streamId = asIntOrNull(d.streamId) ?: return@mapNotNull null
            Channel(
                streamId = streamId,
                num = asIntOrNull(d.num) ?: 0,
                name = d.name.orEmpty(),
                streamIcon = d.streamIcon?.takeIf { it.isNotBlank() },
                epgChannelId = d.epgChannelId?.takeIf { it.isNotBlank() },
                categoryId = asStringOrNull(d.categoryId),
                isAdult = asBoolFromInt(d.isAdult),
                added = asLongOrNull(d.added)
            )
        }
    }

    // ---------- Movies ----------
    suspend fun getMovies(categoryId: String? = null): List<Movie> {
        val resp = client.get(apiUrl) {
            parameter("username", credentials.username)
            parameter("password", credentials.password)
            parameter("action", "get_vod_streams")
            if (categoryId != null) parameter("category_id", categoryId)
        }.body<List<VodStreamDto>>()
        return resp.mapNotNull { d ->
            val sid = asIntOrNull(d.streamId) ?: return@mapNotNull null
            Movie(
                streamId = sid,
                name = d.name.orEmpty(),
                streamIcon = d.streamIcon?.takeIf { it.isNotBlank() },
                rating = asDoubleOrNull(d.rating),
                rating5 = asDoubleOrNull(d.rating5),
                categoryId = asStringOrNull(d.categoryId),
                containerExtension = d.containerExtension,
                added = asLongOrNull(d.added)
            )
        }
    }

    // ---------- Series ----------
    suspend fun getSeries(categoryId: String? = null): List<Series> {
        val resp = client.get(apiUrl) {
            parameter("username", credentials.username)
            parameter("password", credentials.password)
            parameter("action", "get_series")
            if (categoryId != null) parameter("category_id", categoryId)
        }.body<List<SeriesDto>>()
        return resp.mapNotNull { d -> d.toDomain() }
    }

    /**
     * `fallbackSeriesId` lets the details call keep an `info` block that lacks its own id. With a
     * non-null fallback this never returns null. `releaseDate` prefers the primary field over the
     * alternate one.
     */
    private fun SeriesDto.toDomain(fallbackSeriesId: Int? = null): Series? {
        val sid = asIntOrNull(this.seriesId) ?: fallbackSeriesId ?: return null
        return Series(
            seriesId = sid,
            name = this.name.orEmpty(),
            cover = this.cover?.takeIf { it.isNotBlank() },
            backdropPath = asStringListOrNull(this.backdropPath).orEmpty(),
            youtubeTrailer = this.youtubeTrailer?.takeIf { it.isNotBlank() },
            plot = this.plot,
            rating = asDoubleOrNull(this.rating),
            rating5 = asDoubleOrNull(this.rating5),
            categoryId = asStringOrNull(this.categoryId),
            genre = this.genre,
            cast = this.cast,
            director = this.director,
            releaseDate = this.releaseDate ?: this.releaseDateAlt,
            lastModified = asLongOrNull(this.lastModified)
        )
    }

    suspend fun getSeriesDetails(seriesId: Int): SeriesDetails {
        val resp = client.get(apiUrl) {
            parameter("username", credentials.username)
            parameter("password", credentials.password)
            parameter("action", "get_series_info")
            parameter("series_id", seriesId)
        }.body<SeriesInfoDto>()
        // Because the fallback id is always passed, the placeholder with an empty name is used
        // only when `info` is absent.
        val series = resp.info?.toDomain(seriesId)
            ?: Series(
                seriesId = seriesId,
                name = "",
                cover = null,
                plot = null,
                rating = null,
                rating5 = null,
                categoryId = null,
                genre = null,
                cast = null,
                director = null,
                releaseDate = null,
                lastModified = null
            )

        // Season keys come as strings; unparsable ones fall back to season 0.
        val seasonsMap = resp.episodes
            ?.mapKeys { (k, _) -> k.toIntOrNull() ?: 0 }
            ?.mapValues { (seasonNum, eps) ->
                eps.map { e ->
                    Episode(
                        id = e.id.orEmpty(),
                        episodeNum = asIntOrNull(e.episodeNum) ?: 0,
                        title = e.title.orEmpty(),
                        containerExtension = e.containerExtension ?: "mp4",
                        info = e.info?.let {
                            // Image prefers `movieImage`, then `coverBig`, and a blank result
                            // becomes null. An episode's own `season` value overrides the map key
                            // it was listed under. A missing extension becomes "mp4", so
                            // `episodeStreamUrl` always has one.
                            EpisodeInfo(
                                movieImage = (it.movieImage ?: it.coverBig)?.takeIf { s -> s.isNotBlank() },
                                plot = it.plot,
                                duration = it.duration,
                                durationSecs = asIntOrNull(it.durationSecs),
                                rating = asDoubleOrNull(it.rating)
                            )
                        },
                        season = asIntOrNull(e.season) ?: seasonNum
                    )
                }
            }.orEmpty()

        // With no `episodes` the map is empty. Keys that both fall to 0, e.g. "x" and "y", collide
        // in `mapKeys`, which keeps the later list.
        return SeriesDetails(series, seasonsMap)
    }

    /**
     * Any Exception other than cancellation, from the request or from parsing, yields a
     * MovieDetails built only from baseMovie with every detail field empty, so callers always get
     * something to show.
     */
    suspend fun getMovieDetails(streamId: Int, baseMovie: Movie): MovieDetails = try {
        val resp = client.get(apiUrl) {
            parameter("username", credentials.username)
            parameter("password", credentials.password)
            parameter("action", "get_vod_info")
            parameter("vod_id", streamId)
        }.body<VodInfoResponseDto>()

        val info = resp.info
        val movieData = resp.movieData
        // Server values replace the base movie's icon and extension only when present, and every
        // other field is copied from `baseMovie`.
        val enrichedMovie = baseMovie.copy(
            streamIcon = info?.movieImage ?: baseMovie.streamIcon,
            containerExtension = movieData?.containerExtension ?: baseMovie.containerExtension
        )
        // `releasedate` is tried before `releaseDate`, so the first spelling wins when both are
        // sent.
        MovieDetails(
            movie = enrichedMovie,
            plot = info?.plot,
            cast = info?.cast,
            director = info?.director,
            genre = info?.genre,
            releaseDate = info?.releasedate ?: info?.releaseDate,
            duration = info?.duration,
            durationSecs = asIntOrNull(info?.durationSecs),
            youtubeTrailer = info?.youtubeTrailer?.takeIf { it.isNotBlank() },
            backdropPath = asStringListOrNull(info?.backdropPath).orEmpty(),
            tmdbId = asStringOrNull(info?.tmdbId)
        )
    } catch (e: CancellationException) {
        // Must precede the `Exception` catch because CancellationException is itself an Exception.
        // Rethrowing it keeps coroutine cancellation from being turned into the fallback result.
        throw e
    } catch (_: Exception) {
        MovieDetails(
            movie = baseMovie,
            plot = null,
            cast = null,
            director = null,
            genre = null,
            releaseDate = null,
            duration = null,
            durationSecs = null,
            youtubeTrailer = null,
            backdropPath = emptyList(),
            tmdbId = null
        )
    }

    // ---------- EPG ----------
    suspend fun getShortEpg(streamId: Int, limit: Int = 4): List<EpgEntry> =
        fetchEpg("get_short_epg", streamId, limit)

    /**
     * Plný EPG pro live stream přes akci `get_simple_data_table`, seřazený podle začátku pořadu.
     */
    suspend fun getFullEpg(streamId: Int): List<EpgEntry> =
        fetchEpg("get_simple_data_table", streamId, limit = null).sortedBy { it.startTimestamp }

    /**
     * A null `limit` omits the parameter, which the full-table call relies on. Any exception gives
     * an empty list. Text goes through `decodeBase64Soft`, and missing timestamps become 0, so in
     * `getFullEpg` such entries sort before every dated one.
     */
    private suspend fun fetchEpg(action: String, streamId: Int, limit: Int?): List<EpgEntry> = try {
        val resp = client.get(apiUrl) {
            parameter("username", credentials.username)
            parameter("password", credentials.password)
            parameter("action", action)
            parameter("stream_id", streamId)
            if (limit != null) parameter("limit", limit)
        }.body<EpgResponseDto>()
        resp.listings.map { l ->
            EpgEntry(
                id = l.id.orEmpty(),
                epgId = l.epgId.orEmpty(),
                title = decodeBase64Soft(l.title.orEmpty()),
                description = l.description?.let { decodeBase64Soft(it) },
                startTimestamp = asLongOrNull(l.startTimestamp) ?: 0L,
                stopTimestamp = asLongOrNull(l.stopTimestamp) ?: 0L,
                nowPlaying = asBoolFromInt(l.nowPlaying),
                hasArchive = asBoolFromInt(l.hasArchive)
            )
        }
    } catch (_: Exception) {
        emptyList()
    }

    // ---------- URLs ----------
    fun liveStreamUrl(channel: Channel, format: String = "m3u8"): String =
        liveStreamUrlById(channel.streamId, format)

    /**
     * Credentials sit in the path, e.g. stream 42 with the default format ends in `/42.m3u8`.
     */
    fun liveStreamUrlById(streamId: Int, format: String = "m3u8"): String =
        "${credentials.baseUrl}/live/${credentials.username}/${credentials.password}/$streamId.$format"

    fun movieStreamUrl(movie: Movie): String {
        // A movie without a known extension is requested as `.mp4`.
        val ext = movie.containerExtension ?: "mp4"
        return "${credentials.baseUrl}/movie/${credentials.username}/${credentials.password}/${movie.streamId}.$ext"
    }

    /**
     * Uses the episode's string id, not its number, together with the extension fixed during
     * parsing.
     */
    fun episodeStreamUrl(episode: Episode): String =
        "${credentials.baseUrl}/series/${credentials.username}/${credentials.password}/${episode.id}.${episode.containerExtension}"

    /**
     * Catchup / timeshift URL ve stylu Xtream UI.
     * Forma: /timeshift/{user}/{pass}/{duration}/{START}/{stream_id}.ts
     */
    fun timeshiftStreamUrl(streamId: String, startEpochSec: Long, durationMin: Int): String =
        "${credentials.baseUrl}/timeshift/${credentials.username}/${credentials.password}/$durationMin/${xtreamTimeshiftStamp(startEpochSec)}/$streamId.ts"

    /**
     * Closes the HttpClient shared by every method, including one passed in by the caller.
     */
    fun close() = client.close()
}

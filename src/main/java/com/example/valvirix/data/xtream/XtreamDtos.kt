/*
 * Holds the JSON answers of player_api.php as data classes: login, categories, live, VOD and
 * series lists, series and VOD detail, and guide listings. Every property has a default, so a key
 * the panel leaves out decodes to null or an empty list and does not fail the whole answer.
 */
package com.example.valvirix.data.xtream

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// The shapes of player_api.php's JSON. Panels send numbers as strings or numbers (and flags as
// 0/1 or "0"/"1"), so such fields stay JsonElement and are read through the as…OrNull helpers.

@Serializable
data class AuthResponseDto(@SerialName("user_info") val userInfo: UserInfoDto? = null)

/**
 * Only username, status and message arrive as plain text. The numbers pass through the helpers,
 * and a float-looking value is truncated: max_connections "2.0" fails toLongOrNull, parses as the
 * double 2.0 and becomes 2.
 */
@Serializable
data class UserInfoDto(
    val username: String? = null,
    val message: String? = null,
    val auth: JsonElement? = null,
    val status: String? = null,
    @SerialName("exp_date") val expDate: JsonElement? = null,
    @SerialName("is_trial") val isTrial: JsonElement? = null,
    @SerialName("active_cons") val activeCons: JsonElement? = null,
    @SerialName("created_at") val createdAt: JsonElement? = null,
    @SerialName("max_connections") val maxConnections: JsonElement? = null,
    @SerialName("allowed_output_formats") val allowedFormats: List<String>? = null,
)

/**
 * The category_id may arrive as the number 5 or the string "5"; asStringOrNull gives "5" for both,
 * because it reads the primitive's content.
 */
@Serializable
data class CategoryDto(
    @SerialName("category_id") val categoryId: JsonElement? = null,
    @SerialName("category_name") val categoryName: String? = null,
    @SerialName("parent_id") val parentId: JsonElement? = null,
)

/**
 * With asBoolFromInt, is_adult of 1, "1" or true reads as true; 0, "0", null or a missing key
 * reads as false.
 */
@Serializable
data class LiveStreamDto(
    val num: JsonElement? = null,
    val name: String? = null,
    @SerialName("stream_id") val streamId: JsonElement? = null,
    @SerialName("stream_icon") val streamIcon: String? = null,
    @SerialName("epg_channel_id") val epgChannelId: String? = null,
    val added: JsonElement? = null,
    @SerialName("category_id") val categoryId: JsonElement? = null,
    @SerialName("is_adult") val isAdult: JsonElement? = null,
)

/**
 * A blank rating such as "" or " " gives null through asDoubleOrNull, because content() trims the
 * text and drops empty strings.
 */
@Serializable
data class VodStreamDto(
    val name: String? = null,
    @SerialName("stream_id") val streamId: JsonElement? = null,
    @SerialName("stream_icon") val streamIcon: String? = null,
    val rating: JsonElement? = null,
    @SerialName("rating_5based") val rating5: JsonElement? = null,
    val added: JsonElement? = null,
    @SerialName("category_id") val categoryId: JsonElement? = null,
    @SerialName("container_extension") val containerExtension: String? = null,
)

/**
 * Both the camelCase releaseDate key and the release_date key are kept. backdrop_path may be an
 * array or a single string, which asStringListOrNull turns into a list.
 */
@Serializable
data class SeriesDto(
    @SerialName("series_id") val seriesId: JsonElement? = null,
    val name: String? = null,
    val cover: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    @SerialName("release_date") val releaseDateAlt: String? = null,
    @SerialName("last_modified") val lastModified: JsonElement? = null,
    val rating: JsonElement? = null,
    @SerialName("rating_5based") val rating5: JsonElement? = null,
    @SerialName("backdrop_path") val backdropPath: JsonElement? = null,
    @SerialName("youtube_trailer") val youtubeTrailer: String? = null,
    @SerialName("category_id") val categoryId: JsonElement? = null,
)

/**
 * The duration is free text, and duration_secs is the separate numeric field.
 */
@Serializable
data class EpisodeInfoDto(
    @SerialName("movie_image") val movieImage: String? = null,
    @SerialName("cover_big") val coverBig: String? = null,
    val plot: String? = null,
    val duration: String? = null,
    @SerialName("duration_secs") val durationSecs: JsonElement? = null,
    val rating: JsonElement? = null,
)

/**
 * The season stays a JsonElement, so a numeric or string season number decodes alike.
 */
@Serializable
data class EpisodeDto(
    val id: String? = null,
    @SerialName("episode_num") val episodeNum: JsonElement? = null,
    val title: String? = null,
    @SerialName("container_extension") val containerExtension: String? = null,
    val info: EpisodeInfoDto? = null,
    val season: JsonElement? = null,
)

/**
 * The episodes are a JSON object, so its season keys arrive as strings such as "1" and not as
 * ints.
 */
@Serializable
data class SeriesInfoDto(
    val info: SeriesDto? = null,
    val episodes: Map<String, List<EpisodeDto>>? = null,
)

/**
 * Both releasedate and release_date are kept, since either key may carry the date.
 */
@Serializable
data class VodInfoDto(
    @SerialName("movie_image") val movieImage: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val releasedate: String? = null,
    @SerialName("release_date") val releaseDate: String? = null,
    val duration: String? = null,
    @SerialName("duration_secs") val durationSecs: JsonElement? = null,
    @SerialName("youtube_trailer") val youtubeTrailer: String? = null,
    @SerialName("backdrop_path") val backdropPath: JsonElement? = null,
    @SerialName("tmdb_id") val tmdbId: JsonElement? = null,
)

/**
 * The container extension of a VOD comes from movie_data, not from the info block.
 */
@Serializable
data class VodMovieDataDto(
    @SerialName("container_extension") val containerExtension: String? = null,
)

@Serializable
data class VodInfoResponseDto(
    val info: VodInfoDto? = null,
    @SerialName("movie_data") val movieData: VodMovieDataDto? = null,
)

/**
 * The start and stop stamps and the now_playing and has_archive flags stay JsonElement, because
 * their type varies.
 */
@Serializable
data class EpgListingDto(
    val id: String? = null,
    @SerialName("epg_id") val epgId: String? = null,
    val title: String? = null,
    val description: String? = null,
    @SerialName("start_timestamp") val startTimestamp: JsonElement? = null,
    @SerialName("stop_timestamp") val stopTimestamp: JsonElement? = null,
    @SerialName("now_playing") val nowPlaying: JsonElement? = null,
    @SerialName("has_archive") val hasArchive: JsonElement? = null,
)

/**
 * A missing epg_listings key decodes as an empty list, so a channel without a guide gives no
 * programmes and no error.
 */
@Serializable
data class EpgResponseDto(@SerialName("epg_listings") val listings: List<EpgListingDto> = emptyList())

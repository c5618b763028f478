package com.example.valvirix.data.xtream

import kotlinx.serialization.Serializable

/** An Xtream Codes login: the panel's address and the account on it. */
@Serializable
data class XtreamCredentials(
    val host: String,
    val port: Int,
    val username: String,
    val password: String,
    val useHttps: Boolean = false,
) {
    /** Scheme, host and port, without a trailing slash; a host typed with a scheme keeps only its name. */
    val baseUrl: String
        get() {
            val bare = host.trim().substringAfter("://").trimEnd('/')
            return "${if (useHttps) "https" else "http"}://$bare:$port"
        }
}

/** The account the panel reports on a successful login. */
@Serializable
data class UserInfo(
    val username: String,
    val status: String,
    val expDate: Long?,
    val isTrial: Boolean,
    val activeCons: Int,
    val maxConnections: Int,
    val createdAt: Long?,
    val allowedFormats: List<String>?,
) {
    val activeConnections: Int get() = activeCons
}

/** A provider category (live, VOD or series). */
data class Category(val categoryId: String, val categoryName: String, val parentId: String? = null) {
    val id: String get() = categoryId
    val name: String get() = categoryName
}

/** A live stream as get_live_streams lists it. */
data class Channel(
    val streamId: Int,
    val num: Int,
    val name: String,
    val streamIcon: String?,
    val epgChannelId: String?,
    val categoryId: String?,
    val isAdult: Boolean,
    val added: Long?,
)

/** A VOD entry as get_vod_streams lists it. */
data class Movie(
    val streamId: Int,
    val name: String,
    val streamIcon: String?,
    val rating: Double?,
    val rating5: Double?,
    val categoryId: String?,
    val containerExtension: String?,
    val added: Long? = null,
)

/** A series as get_series (or get_series_info's info block) describes it. */
data class Series(
    val seriesId: Int,
    val name: String,
    val cover: String?,
    val backdropPath: List<String> = emptyList(),
    val youtubeTrailer: String? = null,
    val plot: String?,
    val rating: Double?,
    val rating5: Double?,
    val categoryId: String?,
    val genre: String?,
    val cast: String?,
    val director: String?,
    val releaseDate: String?,
    val lastModified: Long?,
)

data class EpisodeInfo(
    val movieImage: String?,
    val plot: String?,
    val duration: String?,
    val durationSecs: Int?,
    val rating: Double?,
)

data class Episode(
    val id: String,
    val episodeNum: Int,
    val title: String,
    val containerExtension: String,
    val info: EpisodeInfo?,
    val season: Int,
)

/** A series with its episodes by season number. */
data class SeriesDetails(val series: Series, val seasons: Map<Int, List<Episode>>)

data class MovieDetails(
    val movie: Movie,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val genre: String?,
    val releaseDate: String?,
    val duration: String?,
    val durationSecs: Int?,
    val youtubeTrailer: String?,
    val backdropPath: List<String>,
    val tmdbId: String?,
)

/** One programme of a channel's guide, times in epoch seconds. */
data class EpgEntry(
    val id: String,
    val epgId: String,
    val title: String,
    val description: String?,
    val startTimestamp: Long,
    val stopTimestamp: Long,
    val nowPlaying: Boolean,
    val hasArchive: Boolean,
)

/** Why a panel refused a login. */
enum class ProviderRefusal { Disabled, Banned, Expired, NotAccepted }

/**
 * A login the panel refused, with what its user_info said: [status] (e.g. "Disabled", "Banned",
 * "Expired"), the account's [expDate] in epoch seconds and the panel's [providerMessage].
 */
class XtreamAuthException(
    val status: String?,
    val expDate: Long?,
    val providerMessage: String?,
) : Exception(providerMessage ?: status ?: "Login refused by the provider") {

    /** The kind of refusal: the status the panel named, else an expiry already past. */
    fun reason(nowSec: Long = System.currentTimeMillis() / 1000): ProviderRefusal {
        val s = status?.lowercase().orEmpty()
        return when {
            "ban" in s -> ProviderRefusal.Banned
            "disab" in s -> ProviderRefusal.Disabled
            "expir" in s -> ProviderRefusal.Expired
            expDate != null && expDate <= nowSec -> ProviderRefusal.Expired
            else -> ProviderRefusal.NotAccepted
        }
    }

    /** When the account lapsed, if the panel gave an expiry that is already past. */
    fun lapsedAt(nowSec: Long = System.currentTimeMillis() / 1000): Long? = expDate?.takeIf { it <= nowSec }
}

/*
 * Holds the app's saved state as one immutable record that kotlinx.serialization can encode and
 * decode. It groups login data, favourite, hidden, locked and watched IDs, custom names and
 * orders, playback positions, last viewed items, player and display settings, license and trial
 * timestamps, and profile data. Several of these lists and maps carry plain strings. Updates are
 * made with the data-class copy(), which returns a new instance, not by changing fields in place.
 */
package com.example.valvirix.data

import com.example.valvirix.data.license.LicenseResult
import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.domain.Channel
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so PersistedState() gives an empty starting state, and the
 * serializer treats each property as optional when decoding. For example, a stored object holding
 * only isLoggedIn = true decodes with empty sets, lists and maps, 0 for the numbers and "" for the
 * strings. The nullable timestamps and is24HourClock default to null, which lets code tell "never
 * set" apart from a real value, while lastEpgUpdate and sleepTimer use 0L instead.
 * XtreamCredentials, LicenseResult and Channel also need serializers, or the serialization plugin
 * cannot build one for this class.
 */
@Serializable
data class PersistedState(
    val xtreamCredentials: XtreamCredentials? = null,
    val isLoggedIn: Boolean = false,
    val favoriteChannelIds: Set<String> = emptySet(),
    val hiddenCategoryIds: Set<String> = emptySet(),
    val customChannelNames: Map<String, String> = emptyMap(),
    val customCategoryNames: Map<String, String> = emptyMap(),
    val lastCategoryId: String? = null,
    val lastChannelId: String? = null,
    val lastRefreshTime: Long? = null,
    val language: String = "",
    val bufferSize: Int = 0,
    val autoPlayLastChannel: Boolean = false,
    val showEpg: Boolean = false,
    val gridColumns: Int = 0,
    val favoriteMovieIds: Set<String> = emptySet(),
    val favoriteSeriesIds: Set<String> = emptySet(),
    val hiddenChannelIds: Set<String> = emptySet(),
    val hiddenMovieCategoryIds: Set<String> = emptySet(),
    val hiddenSeriesCategoryIds: Set<String> = emptySet(),
    val moviePositions: Map<String, String> = emptyMap(),
    val episodePositions: Map<String, String> = emptyMap(),
    val recentChannelIds: List<String> = emptyList(),
    val channelOrder: Map<String, String> = emptyMap(),
    val lockedCategoryIds: Set<String> = emptySet(),
    val aspectRatio: Int = 0,
    val decoderMode: Int = 0,
    val lastEpgUpdate: Long = 0L,
    val parentalControlEnabled: Boolean = false,
    val themeMode: Int = 0,
    val showChannelNumbers: Boolean = false,
    val useExternalPlayer: Boolean = false,
    val watchedMovieIds: Set<String> = emptySet(),
    val watchedEpisodeIds: Set<String> = emptySet(),
    val lockedChannelIds: Set<String> = emptySet(),
    val pinnedCategoryIds: Set<String> = emptySet(),
    val sleepTimer: Long = 0L,
    val keepScreenOn: Boolean = false,
    val lastChannel: Channel? = null,
    val startOnLiveTv: Boolean = false,
    val parentalPin: String = "",
    val subtitlesEnabled: Boolean = false,
    val searchHistory: List<String> = emptyList(),
    val licenseResult: LicenseResult? = null,
    val licenseCheckedAt: Long? = null,
    val trialStartedAt: Long? = null,
    val recentMovieIds: List<String> = emptyList(),
    val recentSeriesIds: List<String> = emptyList(),
    val epgUrl: String? = null,
    val userAgent: String = "",
    val hardwareAcceleration: Boolean = false,
    val audioLanguage: String = "",
    val subtitleLanguage: String = "",
    val liveSortOrder: String = "",
    val movieSortOrder: String = "",
    val seriesSortOrder: String = "",
    val favoriteCategoryIds: Set<String> = emptySet(),
    val categoryOrder: Map<String, String> = emptyMap(),
    val playlistUrls: List<String> = emptyList(),
    val autoUpdateEpg: Boolean = false,
    val showAdultContent: Boolean = false,
    val movieCategoryOrder: List<String> = emptyList(),
    val seriesCategoryOrder: List<String> = emptyList(),
    val lockedMovieIds: Set<String> = emptySet(),
    val recordings: List<String> = emptyList(),
    val pipEnabled: Boolean = false,
    val reminders: List<String> = emptyList(),
    val timeShiftHours: Int = 0,
    val profiles: List<String> = emptyList(),
    val lastPlaylistUpdate: Long? = null,
    val activeProfileId: String = "",
    val lastMovieUpdate: Long? = null,
    val lastSeriesUpdate: Long? = null,
    val lastLicenseReminder: Long? = null,
    val seriesProgress: Map<String, String> = emptyMap(),
    val epgTimeOffset: Int = 0,
    val deviceName: String = "",
    val remoteControlEnabled: Boolean = false,
    val is24HourClock: Boolean? = null,
    val liveLayout: String = "",
    val movieLayout: String = "",
    val seriesLayout: String = "",
    val startScreen: String = ""
)

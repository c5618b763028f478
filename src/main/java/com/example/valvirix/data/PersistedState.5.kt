/*
 * Gathers the app's saved settings and user data into one immutable value that
 * kotlinx.serialization can write out and read back as a whole. Credentials, favourites, hidden
 * content, watch progress, preferences, profiles, follows, notifications, downloads, reminders and
 * license details all live side by side here, so a save stores everything together. Updating any
 * part means building a new instance with copy() and saving that, since no property can be
 * reassigned. Other types used as properties, from this package or imported, are nested in the
 * same encoded form.
 */
package com.example.valvirix.data

import com.example.valvirix.data.license.LicenseResult
import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.domain.Channel
import kotlinx.serialization.Serializable

/**
 * Each property has a default, so saved data that lacks a property still decodes, and that
 * property takes its default; a new property should get one too, or older saved data without it
 * cannot be read. Renaming a property stops earlier saved values from reaching it under the new
 * name. The Set properties encode as lists, and decoding folds repeated entries into one. Every
 * Map here uses String keys, so it encodes as a keyed object. As a data class, two states are
 * equal when all properties match, and Set order makes no difference to that. Every nested type,
 * such as Channel or LicenseResult, must itself be serializable.
 */
@Serializable
data class PersistedState(
    val savedCredentials: XtreamCredentials? = null,
    val rememberMe: Boolean = false,

    // Favourites — titles and live channels are kept in separate sets.
    val favoriteTitleIds: Set<String> = emptySet(),
    val favoriteChannelIds: Set<String> = emptySet(),
    val favChangedAt: Map<String, Long> = emptyMap(),
    val favNames: Map<String, String> = emptyMap(),
    val parentalPinHash: String? = null,

    val savedM3uUrl: String? = null,

    // Saved account details.
    val savedAccountExpDate: Long? = null,
    val savedAccountStatus: String = "",
    val savedAccountMaxConns: Int = 0,

    // Adult content
    val adultRevealed: Boolean = false,

    // Kids profile
    val kidsMode: Boolean = false,
    val kidsMaturity: Int = 2,
    val kidsAllowedLiveCategories: Set<String> = emptySet(),
    val kidsAllowedMovieCategories: Set<String> = emptySet(),
    val kidsAllowedSeriesCategories: Set<String> = emptySet(),

    // PIN-protected hidden content
    val hiddenCategories: Set<String> = emptySet(),
    val hiddenTitleIds: Set<String> = emptySet(),
    val hiddenTitleNames: Map<String, String> = emptyMap(),
    val hiddenChannels: Map<String, String> = emptyMap(),

    // Watch progress for resume / Continue-Watching
    val watchEntries: List<WatchEntry> = emptyList(),
    val removedProgress: Map<String, Long> = emptyMap(),
    val watchedIds: Set<String> = emptySet(),

    // User preferences
    val themeIndex: Int = 0,
    val accentIndex: Int = 0,
    val accentColor: Long = 0xFF_5ABB70L,
    val accentChosen: Boolean = false,
    val textSizeIndex: Int = 1,
    val showContinueWatching: Boolean = true,
    val showHero: Boolean = true,
    // Home rails
    val homeLiveCategoryIds: Set<String> = emptySet(),
    val homeMovieCategoryIds: Set<String> = emptySet(),
    val homeSeriesCategoryIds: Set<String> = emptySet(),
    val hiddenHomeSections: Set<String> = emptySet(),
    val lastRefreshAt: Long = 0L,
    val autoOpenLastChannel: Boolean = false,
    // The most recent live channel played; null when nothing has been played.
    val lastLiveChannel: Channel? = null,
    val startOnLiveTv: Boolean = false,
    val homeStyle: String = "",
    val homeStyleAsked: Boolean = false,
    // Multiview grid slot channels.
    val multiviewSlots: List<Channel> = emptyList(),
    // License
    val savedLicense: LicenseResult? = null,
    val lastBroadcastId: Long? = null,
    val licenseCheckedAt: Long? = null,
    val searchHistory: List<String> = emptyList(),

    // Multi-user profiles
    val profiles: List<Profile> = emptyList(),
    val activeProfileId: String? = null,
    val uploadCode: String = "",
    val uploadCodeConfirmed: Boolean = false,
    val licenseKey: String = "",
    // Last device-account playlist added.
    val lastDevicePlaylistId: String = "",
    val lastDevicePlaylistName: String = "",
    val lastDevicePlaylistPin: String = "",
    val languageCode: String = "",
    // Follow
    val followedTitleIds: Set<String> = emptySet(),
    val followedSeries: Map<String, SeriesFollow> = emptyMap(),
    val followedCategories: List<CategoryFollow> = emptyList(),
    val autoFollowNewCategories: Boolean = false,
    val autoFollowFavoriteSeries: Boolean = false,
    val seededFollowTokens: List<String> = emptyList(),
    // Notification Centre inbox
    val notifications: List<AppNotification> = emptyList(),
    val seenTitleIds: Set<String> = emptySet(),
    // Offline downloads
    val downloads: List<DownloadItem> = emptyList(),
    val downloadQueueMode: Boolean = false,
    // Reminders
    val reminderKeywords: List<String> = emptyList(),
    val reminderLeadMinutes: Int = 5,
    val scheduledReminders: List<ScheduledReminder> = emptyList(),
    val whatsNewNotifiedAt: Long? = null,
    val updateNoticeVersion: String = "",
    val crossAppNoticeAt: Long? = null,
    val otherDevicesNoticeAt: Long? = null,
    val bothAppsNoticeAt: Long? = null,

    val introSkips: Map<String, Long> = emptyMap(),
    val introSkipSeconds: Int = 75,
    // Where account help requests are sent.
    val contactEmail: String = "contact@support.example",
    val notificationsEnabled: Boolean = true,
    // Account-sync consent; null = not asked yet.
    val accountSyncConsent: Boolean? = null,
    val fallbackDeviceId: String = "",
    val brandName: String = "StreamEOW",
    val brandAccent: String = "violet",
    val brandLogoLetter: String = "⚡",
)

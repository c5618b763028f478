package com.example.valvirix.data

import com.example.valvirix.data.license.LicenseResult
import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.domain.Channel
import kotlinx.serialization.Serializable

@Serializable
internal data class PersistedState(
    /** Saved Xtream login credentials. */
    val savedCredentials: XtreamCredentials? = null,
    val rememberMe: Boolean = true,
    val favoriteTitleIds: Set<String> = emptySet(),
    val favoriteChannelIds: Set<String> = emptySet(),
    /** Last-change time per favourited title id. */
    val favChangedAt: Map<String, Long> = emptyMap(),
    /** Display title per favourited title id. */
    val favNames: Map<String, String> = emptyMap(),
    val parentalPinHash: String? = null,
    val savedM3uUrl: String? = null,
    /** Saved account expiry date, status and maximum connections. */
    val savedAccountExpDate: Long? = null,
    val savedAccountStatus: String = "",
    val savedAccountMaxConns: Int = 0,
    val adultRevealed: Boolean = false,
    val kidsMode: Boolean = false,
    val kidsMaturity: Int = 0,
    /** Categories allowed in kids mode, per content kind. */
    val kidsAllowedLiveCategories: Set<String> = emptySet(),
    val kidsAllowedMovieCategories: Set<String> = emptySet(),
    val kidsAllowedSeriesCategories: Set<String> = emptySet(),
    val hiddenCategories: Set<String> = emptySet(),
    /** Hidden title ids and their display names. */
    val hiddenTitleIds: Set<String> = emptySet(),
    val hiddenTitleNames: Map<String, String> = emptyMap(),
    val hiddenChannels: Map<String, String> = emptyMap(),
    val watchEntries: List<WatchEntry> = emptyList(),
    /** Per-id time an item was removed from Continue Watching. */
    val removedProgress: Map<String, Long> = emptyMap(),
    val watchedIds: Set<String> = emptySet(),
    val themeIndex: Int = 0,
    val accentIndex: Int = 0,
    /** Custom accent colour as an ARGB long. */
    val accentColor: Long = 0L,
    /** Whether the user explicitly picked an accent. */
    val accentChosen: Boolean = false,
    /** Index of the selected text size. */
    val textSizeIndex: Int = 1,
    /** Whether the home feed shows the "Continue watching" row. */
    val showContinueWatching: Boolean = true,
    /** Whether the home page shows the hero banner. */
    val showHero: Boolean = true,
    val homeLiveCategoryIds: Set<String> = emptySet(),
    val homeMovieCategoryIds: Set<String> = emptySet(),
    val homeSeriesCategoryIds: Set<String> = emptySet(),
    /** Ids of home feed sections the user hid. */
    val hiddenHomeSections: Set<String> = emptySet(),
    val lastRefreshAt: Long = 0L,
    val autoOpenLastChannel: Boolean = true,
    val lastLiveChannel: Channel? = null,
    val startOnLiveTv: Boolean = true,
    /** Selected home-screen style, and whether the user was already asked to choose one. */
    val homeStyle: String = "neon",
    val homeStyleAsked: Boolean = false,
    /** Saved channels for the Multiview wall. */
    val multiviewSlots: List<Channel> = emptyList(),
    /** Cached license result. */
    val savedLicense: LicenseResult? = null,
    /** Id of the last broadcast the user has seen. */
    val lastBroadcastId: Long? = null,
    /** Time of the last license check. */
    val licenseCheckedAt: Long? = null,
    /** Saved search queries. */
    val searchHistory: List<String> = emptyList(),
    /** User profiles and the id of the active one. */
    val profiles: List<Profile> = emptyList(),
    val activeProfileId: String? = null,
    /** Upload code and whether the user has confirmed it. */
    val uploadCode: String = "",
    val uploadCodeConfirmed: Boolean = false,
    val licenseKey: String = "",
    /** Id, name and PIN of this device's last playlist. */
    val lastDevicePlaylistId: String = "",
    val lastDevicePlaylistName: String = "",
    val lastDevicePlaylistPin: String = "",
    /** Content language code. */
    val languageCode: String = "",
    val followedTitleIds: Set<String> = emptySet(),
    val followedSeries: Map<String, SeriesFollow> = emptyMap(),
    /** Followed categories. */
    val followedCategories: List<CategoryFollow> = emptyList(),
    /** Whether new categories are followed automatically. */
    val autoFollowNewCategories: Boolean = false,
    /** Whether favourited series are followed automatically. */
    val autoFollowFavoriteSeries: Boolean = false,
    /** Follow tokens that were already seeded. */
    val seededFollowTokens: List<String> = emptyList(),
    val notifications: List<AppNotification> = emptyList(),
    val seenTitleIds: Set<String> = emptySet(),
    val downloads: List<DownloadItem> = emptyList(),
    val downloadQueueMode: Boolean = false,
    val reminderKeywords: List<String> = emptyList(),
    val reminderLeadMinutes: Int = 5,
    /** Reminders scheduled for upcoming programmes. */
    val scheduledReminders: List<ScheduledReminder> = emptyList(),
    val whatsNewNotifiedAt: Long? = null,
    val updateNoticeVersion: String = "",
    /** Times the cross-app, other-devices and both-apps notices were shown. */
    val crossAppNoticeAt: Long? = null,
    val otherDevicesNoticeAt: Long? = null,
    val bothAppsNoticeAt: Long? = null,
    /** Per-stream intro skip lengths, and the default skip length in seconds. */
    val introSkips: Map<String, Long> = emptyMap(),
    val introSkipSeconds: Int = 0,
    val contactEmail: String = "",
    val notificationsEnabled: Boolean = true,
    /** Whether the user consented to account sync. */
    val accountSyncConsent: Boolean? = null,
    val fallbackDeviceId: String = "",
    val brandName: String = "",
    val brandAccent: String = "",
    val brandLogoLetter: String = "",
)

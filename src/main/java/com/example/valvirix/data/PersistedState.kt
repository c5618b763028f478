package com.example.valvirix.data

import com.example.valvirix.data.license.LicenseResult
import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.domain.Channel
import kotlinx.serialization.Serializable

@Serializable
data class PersistedState(
    // Xtream credentials (null = none)
    private val savedCredentials: XtreamCredentials? = null,
    private val rememberMe: Boolean = false,
    // Favourites
    private val favoriteTitleIds: Set<String> = emptySet(),
    private val favoriteChannelIds: Set<String> = emptySet(),
    private val favChangedAt: Map<String, Long> = emptyMap(),
    private val favNames: Map<String, String> = emptyMap(),
    private val parentalPinHash: String? = null,
    private val savedM3uUrl: String? = null,
    private val savedAccountExpDate: Long? = null,
    private val savedAccountStatus: String = "",
    private val savedAccountMaxConns: Int = 0,
    // Parental controls
    private val adultRevealed: Boolean = false,
    private val kidsMode: Boolean = false,
    private val kidsMaturity: Int = 0,
    private val kidsAllowedLiveCategories: Set<String> = emptySet(),
    private val kidsAllowedMovieCategories: Set<String> = emptySet(),
    private val kidsAllowedSeriesCategories: Set<String> = emptySet(),
    // Hidden content
    private val hiddenCategories: Set<String> = emptySet(),
    private val hiddenTitleIds: Set<String> = emptySet(),
    private val hiddenTitleNames: Map<String, String> = emptyMap(),
    private val hiddenChannels: Map<String, String> = emptyMap(),
    // Continue-watching
    private val watchEntries: List<WatchEntry> = emptyList(),
    private val removedProgress: Map<String, Long> = emptyMap(),
    private val watchedIds: Set<String> = emptySet(),
    // Appearance
    private val themeIndex: Int = 0,
    private val accentIndex: Int = 0,
    private val accentColor: Long = 0L,
    private val accentChosen: Boolean = false,
    private val textSizeIndex: Int = 1,
    private val showContinueWatching: Boolean = true,
    private val showHero: Boolean = true,
    private val homeLiveCategoryIds: Set<String> = emptySet(),
    private val homeMovieCategoryIds: Set<String> = emptySet(),
    private val homeSeriesCategoryIds: Set<String> = emptySet(),
    private val hiddenHomeSections: Set<String> = emptySet(),
    private val lastRefreshAt: Long = 0L,
    private val autoOpenLastChannel: Boolean = false,
    private val lastLiveChannel: Channel? = null,
    private val startOnLiveTv: Boolean = false,
    private val homeStyle: String = "cinematic",
    private val homeStyleAsked: Boolean = false,
    private val multiviewSlots: List<Channel> = emptyList(),
    private val savedLicense: LicenseResult? = null,
    private val lastBroadcastId: Long? = null,
    private val licenseCheckedAt: Long? = null,
    private val searchHistory: List<String> = emptyList(),
    private val profiles: List<Profile> = emptyList(),
    private val activeProfileId: String? = null,
    private val uploadCode: String = "",
    private val uploadCodeConfirmed: Boolean = false,
    private val licenseKey: String = "",
    // The device's last shared playlist (id + name + access PIN).
    private val lastDevicePlaylistId: String = "",
    private val lastDevicePlaylistName: String = "",
    private val lastDevicePlaylistPin: String = "",
    // The user's language override ("" = follow the system language, else a code).
    private val languageCode: String = "",
    // Followed titles.
    private val followedTitleIds: Set<String> = emptySet(),
    // Followed TV series, keyed by title id.
    private val followedSeries: Map<String, SeriesFollow> = emptyMap(),
    // Followed categories.
    private val followedCategories: List<CategoryFollow> = emptyList(),
    private val autoFollowNewCategories: Boolean = false,
    private val autoFollowFavoriteSeries: Boolean = false,
    // Keywords whose catalogue has already been seeded once.
    private val seededFollowTokens: List<String> = emptyList(),
    // In-app notifications.
    private val notifications: List<AppNotification> = emptyList(),
    // Titles the user has seen already.
    private val seenTitleIds: Set<String> = emptySet(),
    // Downloads.
    private val downloads: List<DownloadItem> = emptyList(),
    // Queue mode for downloads.
    private val downloadQueueMode: Boolean = false,
    // Reminder settings and the schedule of upcoming reminders.
    private val reminderKeywords: List<String> = emptyList(),
    private val reminderLeadMinutes: Int = 15,
    private val scheduledReminders: List<ScheduledReminder> = emptyList(),
    // When the last "What's new" notification was sent (ms since epoch).
    private val whatsNewNotifiedAt: Long? = null,
    // The version the in-app "What's new" notice was last shown for (empty = never).
    private val updateNoticeVersion: String = "",
    // When the cross-app prompt was last shown (ms since epoch).
    private val crossAppNoticeAt: Long? = null,
    // When the other-devices prompt was last shown (ms since epoch).
    private val otherDevicesNoticeAt: Long? = null,
    private val bothAppsNoticeAt: Long? = null,
    // Series intro skips: titleId -> intro-end seconds.
    private val introSkips: Map<String, Long> = emptyMap(),
    // The "Skip intro" jump length in seconds.
    private val introSkipSeconds: Int = 30,
    // The account contact email.
    private val contactEmail: String = "",
    // On/off switch for notifications.
    private val notificationsEnabled: Boolean = true,
    // Whether the user agreed to account sync (null = not asked yet).
    private val accountSyncConsent: Boolean? = null,
    private val fallbackDeviceId: String = "",
    // Branding.
    private val brandName: String = "",
    private val brandAccent: String = "",
    private val brandLogoLetter: String = "",
)

package com.example.valvirix.data

import com.example.valvirix.data.license.LicenseResult
import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.domain.Channel
import kotlinx.serialization.Serializable

// Saved app state: account, favourites, parental, home layout, watch, follow,
// reminder and brand settings.
@Serializable
data class PersistedState(
    val savedCredentials: XtreamCredentials? = null,
    val rememberMe: Boolean = true,
    val favoriteTitleIds: Set<String> = emptySet(),
    val favoriteChannelIds: Set<String> = emptySet(),
    /** When each favourite changed (id -> epoch millis). */
    val favChangedAt: Map<String, Long> = emptyMap(),
    /** Display names for favourite IDs (id -> last-known name). */
    val favNames: Map<String, String> = emptyMap(),
    /** Parental PIN hash, or null if no PIN is set. */
    val parentalPinHash: String? = null,
    val savedM3uUrl: String? = null,
    /**
     * Account details from the last successful connect:
     *  - savedAccountExpDate: expiry, or null when unknown or without expiry
     *  - savedAccountStatus: the account status string; empty when never fetched
     *  - savedAccountMaxConns: max concurrent connections
     */
    val savedAccountExpDate: Long? = null,
    val savedAccountStatus: String = "",
    val savedAccountMaxConns: Int = 0,

    /** True once the user has PIN-unlocked the 18+ categories. */
    val adultRevealed: Boolean = false,
    /** Kids mode on or off. */
    val kidsMode: Boolean = false,
    /** Maximum content rating shown when kidsMode is on. */
    val kidsMaturity: Int = 1,
    /** Allowed categories in kids mode. */
    val kidsAllowedLiveCategories: Set<String> = emptySet(),
    val kidsAllowedMovieCategories: Set<String> = emptySet(),
    val kidsAllowedSeriesCategories: Set<String> = emptySet(),
    /** Hidden categories. */
    val hiddenCategories: Set<String> = emptySet(),
    /** Individually hidden titles (ids). */
    val hiddenTitleIds: Set<String> = emptySet(),
    /** Display names for hidden titles (id -> name). */
    val hiddenTitleNames: Map<String, String> = emptyMap(),
    /** Individually hidden channels (id -> name). */
    val hiddenChannels: Map<String, String> = emptyMap(),
    val watchEntries: List<WatchEntry> = emptyList(),
    /** Watch entries the user removed. */
    val removedProgress: Map<String, Long> = emptyMap(),
    val watchedIds: Set<String> = emptySet(),
    /** Theme palette index. */
    val themeIndex: Int = -1,
    val accentIndex: Int = 1,
    /** Accent as ARGB. */
    val accentColor: Long = 0,
    /** False until the user picks an accent themselves. */
    val accentChosen: Boolean = false,
    /** Text-size tier. */
    val textSizeIndex: Int = 1,
    val showContinueWatching: Boolean = true,
    val showHero: Boolean = true,
    /** Categories pinned to their own Home rows. */
    val homeLiveCategoryIds: Set<String> = emptySet(),
    val homeMovieCategoryIds: Set<String> = emptySet(),
    val homeSeriesCategoryIds: Set<String> = emptySet(),
    /** Which Home sections are hidden. */
    val hiddenHomeSections: Set<String> = emptySet(),
    /** When the catalogue was last refreshed (millis). */
    val lastRefreshAt: Long = 0,
    /** Reopen the last live channel automatically when the app starts. */
    val autoOpenLastChannel: Boolean = false,
    val lastLiveChannel: Channel? = null,
    /** Land on the live TV screen at startup instead of Home. */
    val startOnLiveTv: Boolean = false,
    /** App-wide Home layout style; "" when not chosen yet. */
    val homeStyle: String = "",
    /** False until the user has seen the home-style picker. */
    val homeStyleAsked: Boolean = false,
    /** Multiview slot assignments — null = empty slot. */
    val multiviewSlots: List<Channel?> = emptyList(),
    /** The saved license. */
    val savedLicense: LicenseResult? = null,
    /** Broadcast id the user last viewed (null until a message has been seen). */
    val lastBroadcastId: Long? = null,
    val licenseCheckedAt: Long? = null,
    val searchHistory: List<String> = emptyList(),
    val profiles: List<Profile> = emptyList(),
    val activeProfileId: String? = null,
    /** Persistent phone-sync code. */
    val uploadCode: String = "",
    /** True once the upload code has been confirmed. */
    val uploadCodeConfirmed: Boolean = false,
    val licenseKey: String = "",
    val lastDevicePlaylistId: String = "",
    val lastDevicePlaylistName: String = "",
    val lastDevicePlaylistPin: String = "",
    /** UI language: "" = follow the device; a language code otherwise. */
    val languageCode: String = "",
    /** Followed titles. */
    val followedTitleIds: Set<String> = emptySet(),
    /** Followed series. */
    val followedSeries: Map<String, SeriesFollow> = emptyMap(),
    /** Followed categories. */
    val followedCategories: List<CategoryFollow> = emptyList(),
    /** Auto-follow toggles. */
    val autoFollowNewCategories: Boolean = false,
    val autoFollowFavoriteSeries: Boolean = false,
    /** One-time guard tokens for the follow seed. */
    val seededFollowTokens: List<String> = emptyList(),
    val notifications: List<AppNotification> = emptyList(),
    val seenTitleIds: Set<String> = emptySet(),
    /** Downloaded items (metadata). */
    val downloads: List<DownloadItem> = emptyList(),
    /** Queue mode for downloads. Off by default. */
    val downloadQueueMode: Boolean = false,
    /** Reminder keywords for programme alerts. */
    val reminderKeywords: List<String> = emptyList(),
    /** Lead time for reminder alerts, in minutes before the programme starts. */
    val reminderLeadMinutes: Int = 15,
    /** Pending scheduled reminders. */
    val scheduledReminders: List<ScheduledReminder> = emptyList(),
    /** Last time the What's-New notice was presented. */
    val whatsNewNotifiedAt: Long? = null,
    /** Version the latest-update notice last fired for. */
    val updateNoticeVersion: String = "",
    /** Cross-app notice timestamp. */
    val crossAppNoticeAt: Long? = null,
    /** Last "other devices" notice shown. */
    val otherDevicesNoticeAt: Long? = null,
    /** Last "both apps" notice shown. */
    val bothAppsNoticeAt: Long? = null,
    /** Per-item Skip-Intro offsets. */
    val introSkips: Map<String, Long> = emptyMap(),
    val introSkipSeconds: Int = 60,
    val contactEmail: String = "",
    /** Master in-app notification switch. */
    val notificationsEnabled: Boolean = true,
    /** The user's answer to the account sync consent prompt.
     * null = not yet asked; true = Allow; false = Not now. */
    val accountSyncConsent: Boolean? = null,
    /** Fallback device id. */
    val fallbackDeviceId: String = "",
    /** Brand name, accent hex and logo letter. Empty brandName = the default look. */
    val brandName: String = "",
    val brandAccent: String = "",
    val brandLogoLetter: String = ""
)

package com.example.valvirix.data

import com.example.valvirix.data.license.LicenseResult
import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.domain.Channel
import kotlinx.serialization.Serializable

/**
 * Saved app state. Each stored property falls back to its default when its key is missing
 * from saved data.
 */
@Serializable
data class PersistedState(
    val savedCredentials: XtreamCredentials? = null,
    val rememberMe: Boolean = true,
    val favoriteTitleIds: Set<String> = emptySet(),
    val favoriteChannelIds: Set<String> = emptySet(),
    val favChangedAt: Map<String, Long> = emptyMap(),       // id -> change time
    val favNames: Map<String, String> = emptyMap(),          // id -> display name
    val parentalPinHash: String? = null,
    // M3U playlist mode
    val savedM3uUrl: String? = null,
    val savedAccountExpDate: Long? = null,
    val savedAccountStatus: String = "",
    val savedAccountMaxConns: Int = 0,
    val adultRevealed: Boolean = false,
    val kidsMode: Boolean = false,
    val kidsMaturity: Int = 0,
    val kidsAllowedLiveCategories: Set<String> = emptySet(),
    val kidsAllowedMovieCategories: Set<String> = emptySet(),
    val kidsAllowedSeriesCategories: Set<String> = emptySet(),
    val hiddenCategories: Set<String> = emptySet(),
    val hiddenTitleIds: Set<String> = emptySet(),       // hide & block movies/series
    val hiddenTitleNames: Map<String, String> = emptyMap(),
    val hiddenChannels: Map<String, String> = emptyMap(),   // hidden channel id -> display name
    val watchEntries: List<WatchEntry> = emptyList(),   // watch history
    val removedProgress: Map<String, Long> = emptyMap(), // removed titleId -> removal time
    val watchedIds: Set<String> = emptySet(),            // fully-watched title ids
    val themeIndex: Int = 0,
    val accentIndex: Int = 0,
    val accentColor: Long = 0xFFC6FF3D,
    val accentChosen: Boolean = false,
    val textSizeIndex: Int = 3,                          // reading/display size
    val showContinueWatching: Boolean = true,
    val showHero: Boolean = true,
    val homeLiveCategoryIds: Set<String> = emptySet(),       // empty = show all Live rows
    val homeMovieCategoryIds: Set<String> = emptySet(),      // empty = show all Movie rows
    val homeSeriesCategoryIds: Set<String> = emptySet(),     // empty = show all Series rows
    val hiddenHomeSections: Set<String> = emptySet(),        // section ids hidden from Home
    val lastRefreshAt: Long = 0L,                            // time of the last library content refresh
    val autoOpenLastChannel: Boolean = false,
    val lastLiveChannel: Channel? = null,
    val startOnLiveTv: Boolean = false,
    val homeStyle: String = "modern",
    val homeStyleAsked: Boolean = false,
    val multiviewSlots: List<Channel> = emptyList(),   // last multiview layout
    val savedLicense: LicenseResult? = null,
    val lastBroadcastId: Long? = null,
    // Time of the last license check; null = never checked.
    val licenseCheckedAt: Long? = null,
    val searchHistory: List<String> = emptyList(),       // recent global-search queries
    val profiles: List<Profile> = emptyList(),           // local watch profiles
    val activeProfileId: String? = null,
    val uploadCode: String = "",
    val uploadCodeConfirmed: Boolean = false,
    val licenseKey: String = "",
    val lastDevicePlaylistId: String = "",
    val lastDevicePlaylistName: String = "",
    val lastDevicePlaylistPin: String = "",
    val languageCode: String = "en",
    // Notifications: followed titles, per-series follow state, followed categories,
    // notification history and seen title ids.
    val followedTitleIds: Set<String> = emptySet(),
    val followedSeries: Map<String, SeriesFollow> = emptyMap(),   // followed series' last known state
    val followedCategories: List<CategoryFollow> = emptyList(),   // category watch-folders
    val autoFollowNewCategories: Boolean = true,                  // follow newly appearing categories
    val autoFollowFavoriteSeries: Boolean = true,                 // follow favorited series
    val seededFollowTokens: List<String> = emptyList(),           // tokens already accounted for
    val notifications: List<AppNotification> = emptyList(),
    val seenTitleIds: Set<String> = emptySet(),
    // On-device downloads/recordings.
    val downloads: List<DownloadItem> = emptyList(),
    // true: a queue tap just appends; false: it downloads immediately in parallel.
    val downloadQueueMode: Boolean = true,
    // Guide program reminders — a notification before a matched programme airs, not a recording.
    val reminderKeywords: List<String> = emptyList(),
    val reminderLeadMinutes: Int = 10,
    val scheduledReminders: List<ScheduledReminder> = emptyList(),
    val whatsNewNotifiedAt: Long? = null,
    val updateNoticeVersion: String = "", // last version the update notification was posted for
    val crossAppNoticeAt: Long? = null, // when the cross-app info notification was posted (null = not yet)
    val otherDevicesNoticeAt: Long? = null, // when the "other devices" info notification was posted (null = not yet)
    val bothAppsNoticeAt: Long? = null, // when the "both apps" info notification was posted (null = not yet)
    val introSkips: Map<String, Long> = emptyMap(), // intro-skip points keyed by episode
    val introSkipSeconds: Int = 0, // Skip-intro length in seconds
    val contactEmail: String = "", // where feedback is sent to
    val notificationsEnabled: Boolean = true, // master switch for notifications
    val accountSyncConsent: Boolean? = null, // null = never asked, false = declined, true = accepted
    // Persisted per-install device id.
    val fallbackDeviceId: String = "",

    // ── White-label ──
    val brandName: String = "",          // empty => default name
    val brandAccent: String = "",        // eg "#A3FF4F"; empty => default accent
    val brandLogoLetter: String = "",    // single char; empty => first char of name
)

package com.example.valvirix.data

import com.example.valvirix.data.license.LicenseResult
import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.domain.Channel
import kotlinx.serialization.Serializable

/**
 * Saved app state, with a default for every stored setting.
 */
@Serializable
data class PersistedState(
    val savedCredentials: XtreamCredentials? = null,
    val rememberMe: Boolean = true,
    val favoriteTitleIds: Set<String> = emptySet(),
    val favoriteChannelIds: Set<String> = emptySet(),
    /** Time of each favorite's newest episode; drives Sort by Recently Updated. */
    val favChangedAt: Map<String, Long> = emptyMap(),
    /** id -> display name for every favorited title (movies & series). */
    val favNames: Map<String, String> = emptyMap(),
    /** Hash of the user's parental-control PIN. Null = no PIN set. */
    val parentalPinHash: String? = null,
    /** M3U flow only: a remembered URL playlist. Xtream sign-in keeps using
     *  [savedCredentials]. */
    val savedM3uUrl: String? = null,
    /** Xtream account metadata captured at sign-in. Expiry null = unlimited;
     *  maxConns 0 = unknown. */
    val savedAccountExpDate: Long? = null,
    val savedAccountStatus: String = "",
    val savedAccountMaxConns: Int = 0,
    /** Adult-section device gate: true once the user has revealed this device's adult content. */
    val adultRevealed: Boolean = false,
    /** Parent's "Kids Mode" master switch. */
    val kidsMode: Boolean = false,
    /** Age tier for Kids Mode. */
    val kidsMaturity: Int = 0,
    /** Per-section approved category name sets for a Kids-locked profile. Only effective while
     *  [kidsMode] is on. */
    val kidsAllowedLiveCategories: Set<String> = emptySet(),
    val kidsAllowedMovieCategories: Set<String> = emptySet(),
    val kidsAllowedSeriesCategories: Set<String> = emptySet(),
    /** Category names (within the current IPTV playlist) the user has hidden from
     *  the Live / Movies / Series screens. */
    val hiddenCategories: Set<String> = emptySet(),
    /** Catalog titles (movie/series ids) the user removed from Watching. */
    val hiddenTitleIds: Set<String> = emptySet(),
    /** id -> name for [hiddenTitleIds]. */
    val hiddenTitleNames: Map<String, String> = emptyMap(),
    /** id -> name for channels. */
    val hiddenChannels: Map<String, String> = emptyMap(),
    val watchEntries: List<WatchEntry> = emptyList(),
    /** Resume positions the user explicitly removed via "Remove from Continue
     *  Watching", keyed by stableKey -> watchedAt of the removed entry. Kept separately
     *  from [watchEntries]. */
    val removedProgress: Map<String, Long> = emptyMap(),
    val watchedIds: Set<String> = emptySet(),
    val themeIndex: Int = 0,
    /** Legacy preset swatch index. */
    val accentIndex: Int = 0,
    /** The accent as packed ARGB. */
    val accentColor: Long = 0xFFC6FF3DL,
    /** True once the user has deliberately picked an accent. */
    val accentChosen: Boolean = false,
    /** UI text-size slider index. */
    val textSizeIndex: Int = 3,
    val showContinueWatching: Boolean = true,
    /** Show the hero spotlight on Home. */
    val showHero: Boolean = true,
    val homeLiveCategoryIds: Set<String> = emptySet(),
    val homeMovieCategoryIds: Set<String> = emptySet(),
    val homeSeriesCategoryIds: Set<String> = emptySet(),
    val hiddenHomeSections: Set<String> = emptySet(),
    val lastRefreshAt: Long = 0L,  // time of last successful catalog refresh
    val autoOpenLastChannel: Boolean = false,
    val lastLiveChannel: Channel? = null,
    val startOnLiveTv: Boolean = false,
    val homeStyle: String = "modern",
    val homeStyleAsked: Boolean = false, // has the user been asked to choose a home style?
    val multiviewSlots: List<Channel> = emptyList(),
    val savedLicense: LicenseResult? = null,
    /** Highest cloud-broadcast id already shown. */
    val lastBroadcastId: Long? = null,
    /** Time of the last successful license re-validation. */
    val licenseCheckedAt: Long? = null,
    /** The last search queries you ran. */
    val searchHistory: List<String> = emptyList(),
    /** Local profiles. Empty = single-profile mode. */
    val profiles: List<Profile> = emptyList(),
    /** Currently-active local profile id (or null = default / single-profile mode). */
    val activeProfileId: String? = null,
    val uploadCode: String = "",
    val uploadCodeConfirmed: Boolean = false,
    /** The license key shown on this device's activation screen. */
    val licenseKey: String = "",
    /** The most-recently-used device playlist, cached on this device. Empty until one is used. */
    val lastDevicePlaylistId: String = "",
    val lastDevicePlaylistName: String = "",
    val lastDevicePlaylistPin: String = "",
    val languageCode: String = "en",
    val followedTitleIds: Set<String> = emptySet(),     // series/movie ids you follow
    val followedSeries: Map<String, SeriesFollow> = emptyMap(),
    // Whole categories you follow.
    val followedCategories: List<CategoryFollow> = emptyList(),
    // Auto-follow a category you followed before when it's seen again after a refresh.
    val autoFollowNewCategories: Boolean = true,
    /** Seed follows from categories of content you favourited. On by default. */
    val autoFollowFavoriteSeries: Boolean = true,
    // category:title tokens already seeded from favorites.
    val seededFollowTokens: List<String> = emptyList(),
    val notifications: List<AppNotification> = emptyList(),
    val seenTitleIds: Set<String> = emptySet(),
    val downloads: List<DownloadItem> = emptyList(), // offline copies
    val downloadQueueMode: Boolean = true,
    // Extra keywords you ask to be reminded about.
    val reminderKeywords: List<String> = emptyList(),
    // Show an alert this many minutes before a programme starts.
    val reminderLeadMinutes: Int = 10,
    /** User-defined notification reminders. */
    val scheduledReminders: List<ScheduledReminder> = emptyList(),
    val whatsNewNotifiedAt: Long? = null,   // time of the last "what's new" notice
    val updateNoticeVersion: String = "",  // last version we showed an update notice for
    val crossAppNoticeAt: Long? = null,     // last "same playlist on the other app" tip
    val otherDevicesNoticeAt: Long? = null, // last "same playlist on your other devices" tip
    val bothAppsNoticeAt: Long? = null,     // last "both apps" nudge
    val introSkips: Map<String, Long> = emptyMap(),   // series id -> intro length
    val introSkipSeconds: Int = 0,
    val contactEmail: String = "",   // where to reach the user
    /** Whether scheduled reminders may notify at all. On by default. */
    val notificationsEnabled: Boolean = true,
    /** One-time ask for background cloud-sync consent. null = not yet asked; false = declined. */
    val accountSyncConsent: Boolean? = null,
    private val extraText1: String = "",
    private val extraText2: String = "",
    private val extraText3: String = "",
    private val extraText4: String = "",
)

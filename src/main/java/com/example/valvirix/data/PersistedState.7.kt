package com.example.valvirix.data

import com.example.valvirix.data.license.LicenseResult
import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.domain.Channel
import kotlinx.serialization.Serializable

@Serializable
data class PersistedState(
  val savedCredentials: XtreamCredentials? = null,
  val rememberMe: Boolean = true,
  val favoriteTitleIds: Set<String> = emptySet(),
  /** Favorite live-channel ids. */
  val favoriteChannelIds: Set<String> = emptySet(),
  /** Title id -> epoch-millis when it was most recently favourited. */
  val favChangedAt: Map<String, Long> = emptyMap(),
  val favNames: Map<String, String> = emptyMap(),
  /** Stored as a hash only — never the PIN itself. */
  val parentalPinHash: String? = null,
  val savedM3uUrl: String? = null,
  val savedAccountExpDate: Long? = null,
  val savedAccountStatus: String = "",
  val savedAccountMaxConns: Int = 0,
  /** Whether adult content has been revealed. */
  val adultRevealed: Boolean = false,
  /** Kids Mode switch. */
  val kidsMode: Boolean = false,
  /** Kid maturity ceiling. */
  val kidsMaturity: Int = 0,
  /** Kids Mode content allowlist — parent-chosen ids a child may see. Kept
   *  separate from [hiddenCategories]. */
  val kidsAllowedLiveCategories: Set<String> = emptySet(),
  val kidsAllowedMovieCategories: Set<String> = emptySet(),
  val kidsAllowedSeriesCategories: Set<String> = emptySet(),
  val hiddenCategories: Set<String> = emptySet(),
  /** Individual titles/episodes the user hid from the catalogue. */
  val hiddenTitleIds: Set<String> = emptySet(),
  /** Remembered titles of hidden items, keyed by id. */
  val hiddenTitleNames: Map<String, String> = emptyMap(),
  /** Individually-hidden live channels: channel id -> name. */
  val hiddenChannels: Map<String, String> = emptyMap(),
  val watchEntries: List<WatchEntry> = emptyList(),
  val removedProgress: Map<String, Long> = emptyMap(),
  val watchedIds: Set<String> = emptySet(),
  val themeIndex: Int = 0,
  val accentIndex: Int = 0,
  val accentColor: Long = 4291231549L,
  val accentChosen: Boolean = false,
  val textSizeIndex: Int = 3,
  /** Whether the Continue Watching row is shown on home. */
  val showContinueWatching: Boolean = true,
  /** Whether the home hero banner is shown. */
  val showHero: Boolean = true,
  /** Live-category ids chosen for home and broadcasts. Empty = all categories. */
  val homeLiveCategoryIds: Set<String> = emptySet(),
  /** The movie categories the home banner + Trending draw from. Empty = all movies. */
  val homeMovieCategoryIds: Set<String> = emptySet(),
  /** The series categories the home banner + Trending draw from. Empty = all series. */
  val homeSeriesCategoryIds: Set<String> = emptySet(),
  /** Which of the home sections the user has turned off. Empty = show all. */
  val hiddenHomeSections: Set<String> = emptySet(),
  /** Epoch ms of the last server data load. */
  val lastRefreshAt: Long = 0L,
  /** Start playing the last-watched channel the next time the Live TV tab is opened. */
  val autoOpenLastChannel: Boolean = false,
  /** The last live channel actually played. Null until anything has been played at all. */
  val lastLiveChannel: Channel? = null,
  /** Open the app on the Live TV tab instead of Home. */
  val startOnLiveTv: Boolean = false,
  /** Which home layout is active, stored by name. */
  val homeStyle: String = "modern",
  /** Whether the one-time "pick a look" dialog has been answered. */
  val homeStyleAsked: Boolean = false,
  /** Channels the user chose for multiview. Empty = nothing chosen yet. */
  val multiviewSlots: List<Channel> = emptyList(),
  /** Snapshot of the server's entitlement claims. */
  val savedLicense: LicenseResult? = null,
  /** Last broadcast id the user opened. */
  val lastBroadcastId: Long? = null,
  /** Last successful server license check, epoch ms. */
  val licenseCheckedAt: Long? = null,
  /** Most-recent search queries. */
  val searchHistory: List<String> = emptyList(),
  val profiles: List<Profile> = emptyList(),
  val activeProfileId: String? = null,
  /** Device/upload code issued by the license server for the data-upload feature.
   *  Blank = not yet assigned. */
  val uploadCode: String = "",
  /** True once the user confirmed the upload code. */
  val uploadCodeConfirmed: Boolean = false,
  /** The user's license key: blank until created/redeemed. */
  val licenseKey: String = "",
  /** Last playlist the user read into this device. Blank until the first playlist
   *  has been added. */
  val lastDevicePlaylistId: String = "",
  val lastDevicePlaylistName: String = "",
  /** The device-download PIN captured at read. Blank when the playlist carries no PIN. */
  val lastDevicePlaylistPin: String = "",
  /** App language (ISO tag, e.g. "nl"); defaults to English. */
  val languageCode: String = "en",
  /** Movies followed for watch-state tracking. */
  val followedTitleIds: Set<String> = emptySet(),
  /** Follow rules keyed by series key. */
  val followedSeries: Map<String, SeriesFollow> = emptyMap(),
  /** Category or system-list follows. */
  val followedCategories: List<CategoryFollow> = emptyList(),
  /** Notify on brand-new titles appearing in a followed category. Defaults on. */
  val autoFollowNewCategories: Boolean = true,
  /** Auto-follow the series the user has favourited. Defaults on. */
  val autoFollowFavoriteSeries: Boolean = true,
  /** Built-in seeds already applied (one token per seed add/restore). */
  val seededFollowTokens: List<String> = emptyList(),
  /** In-app notification inbox. */
  val notifications: List<AppNotification> = emptyList(),
  /** Titles ever in a followed set, so a brand-new catalog entry is only announced
   *  once. */
  val seenTitleIds: Set<String> = emptySet(),
  /** Offline downloads for this profile. */
  val downloads: List<DownloadItem> = emptyList(),
  /** Download queue mode: each download starts only once every one added before
   *  it has finished. */
  val downloadQueueMode: Boolean = true,
  /** Upcoming-programme reminder matchers. */
  val reminderKeywords: List<String> = emptyList(),
  /** How many minutes before a matching programme starts the reminder fires. */
  val reminderLeadMinutes: Int = 10,
  /** Already-scheduled reminders. */
  val scheduledReminders: List<ScheduledReminder> = emptyList(),
  val whatsNewNotifiedAt: Long? = null,
  /** The app version the user has already seen a one-time "what changed" notice for. */
  val updateNoticeVersion: String = "",
  /** Epoch ms of the last cross-app pairing invite shown. */
  val crossAppNoticeAt: Long? = null,
  /** Epoch ms of the last "you use other devices too" offer shown. */
  val otherDevicesNoticeAt: Long? = null,
  /** Epoch ms of the last "you use your phone too" offer shown. */
  val bothAppsNoticeAt: Long? = null,
  /** Whether the first-start onboarding cards were shown. */
  val onboardingSeen: Boolean = false,
  /** Series with an intro already skipped once: series key -> epoch ms. */
  val introSkips: Map<String, Long> = emptyMap(),
  /** How long the intro-skip offer waits before continuing: 0 is off. */
  val introSkipSeconds: Int = 0,
  /** Contact e-mail address. */
  val contactEmail: String = "",
  /** The master notification switch. */
  val notificationsEnabled: Boolean = true,
  /** The account-sync consent choice: null until somebody answers. */
  val accountSyncConsent: Boolean? = null,
  /** The last Android ID this device booted with, used to notice a factory reset.
   *  Empty until observed once. */
  val fallbackDeviceId: String = "",
  val brandName: String = "",
  val brandAccent: String = "",
  val brandLogoLetter: String = "",
)

/*
 * Holds the app's whole saved settings and user data as one immutable snapshot that
 * kotlinx.serialization can encode and decode. It covers login, favorites, parental and kids
 * filters, watch progress, theme and home layout, license, profiles, follows, notifications,
 * downloads, reminders, notice timestamps and branding. The class is not a data class, so it
 * writes its own equals and hashCode by hand. Both walk every constructor property in the same
 * declared order, which gives two snapshots built from the same values equal results. Changing any
 * value means building a new instance, since every property is a read-only val.
 */
package com.example.valvirix.data

import androidx.compose.runtime.internal.StabilityInferred
import com.example.valvirix.data.license.LicenseResult
import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.domain.Channel
import kotlinx.serialization.Serializable

/**
 * None of the constructor parameters has a default value, so kotlinx.serialization treats each one
 * as required when decoding, and input lacking any key fails to decode. A new property therefore
 * needs a default if stored payloads without it must still load. The nested types
 * (XtreamCredentials, Channel, LicenseResult, WatchEntry, Profile and the follow, notification,
 * download and reminder types) must themselves be serializable. Their own equals and hashCode
 * decide how this class compares them. Nullable fields such as accountSyncConsent carry meaning in
 * null itself, so they keep null distinct from false or zero.
 */
@Serializable
@StabilityInferred(parameters = 0)
class PersistedState(
    val savedCredentials: XtreamCredentials?,
    val rememberMe: Boolean,
    val favoriteTitleIds: Set<String>,
    val favoriteChannelIds: Set<String>,
    val favChangedAt: Map<String, Long>,
    val favNames: Map<String, String>,
    val parentalPinHash: String?,
    val savedM3uUrl: String?,
    val savedAccountExpDate: Long?,
    val savedAccountStatus: String,
    val savedAccountMaxConns: Int,
    val adultRevealed: Boolean,
    val kidsMode: Boolean,
    val kidsMaturity: Int,
    val kidsAllowedLiveCategories: Set<String>,
    val kidsAllowedMovieCategories: Set<String>,
    val kidsAllowedSeriesCategories: Set<String>,
    val hiddenCategories: Set<String>,
    val hiddenTitleIds: Set<String>,
    val hiddenTitleNames: Map<String, String>,
    val hiddenChannels: Map<String, String>,
    val watchEntries: List<WatchEntry>,
    val removedProgress: Map<String, Long>,
    val watchedIds: Set<String>,
    val themeIndex: Int,
    val accentIndex: Int,
    val accentColor: Long,
    val accentChosen: Boolean,
    val textSizeIndex: Int,
    val showContinueWatching: Boolean,
    val showHero: Boolean,
    val homeLiveCategoryIds: Set<String>,
    val homeMovieCategoryIds: Set<String>,
    val homeSeriesCategoryIds: Set<String>,
    val hiddenHomeSections: Set<String>,
    val lastRefreshAt: Long,
    val autoOpenLastChannel: Boolean,
    val lastLiveChannel: Channel?,
    val startOnLiveTv: Boolean,
    val homeStyle: String,
    val homeStyleAsked: Boolean,
    val multiviewSlots: List<Channel>,
    val savedLicense: LicenseResult?,
    val lastBroadcastId: Long?,
    val licenseCheckedAt: Long?,
    val searchHistory: List<String>,
    val profiles: List<Profile>,
    val activeProfileId: String?,
    val uploadCode: String,
    val uploadCodeConfirmed: Boolean,
    val licenseKey: String,
    val lastDevicePlaylistId: String,
    val lastDevicePlaylistName: String,
    val lastDevicePlaylistPin: String,
    val languageCode: String,
    /** Title ids the user follows. */
    val followedTitleIds: Set<String>,
    /** Followed series, keyed by series id. */
    val followedSeries: Map<String, SeriesFollow>,
    /** Categories the user follows. */
    val followedCategories: List<CategoryFollow>,
    val autoFollowNewCategories: Boolean,
    val autoFollowFavoriteSeries: Boolean,
    /** Auto-follow tokens already seeded. */
    val seededFollowTokens: List<String>,
    /** Inbox of alerts. */
    val notifications: List<AppNotification>,
    /** Title ids already seen in the catalog. */
    val seenTitleIds: Set<String>,
    /** Saved downloads metadata. */
    val downloads: List<DownloadItem>,
    /** When true, downloads are queued. */
    val downloadQueueMode: Boolean,
    /** Keywords that make a title a reminder. */
    val reminderKeywords: List<String>,
    /** Minutes before a reminded show that an alert may fire. */
    val reminderLeadMinutes: Int,
    val scheduledReminders: List<ScheduledReminder>,
    val whatsNewNotifiedAt: Long?,
    /** Release whose "What's new" notice was last shown. */
    val updateNoticeVersion: String,
    /** Last time the cross-app notice was shown. */
    val crossAppNoticeAt: Long?,
    /** Last time the other-devices notice was shown. */
    val otherDevicesNoticeAt: Long?,
    /** Last time the both-apps notice was shown. */
    val bothAppsNoticeAt: Long?,
    /** Per-series intro-skip end position, keyed by series. */
    val introSkips: Map<String, Long>,
    /** How many seconds the player's "Skip Intro" button jumps. */
    val introSkipSeconds: Int,
    /** The contact email entered by the user. */
    val contactEmail: String,
    /** Master notifications switch. */
    val notificationsEnabled: Boolean,
    /** null = never asked; true/false = the user's choice on account sync. */
    val accountSyncConsent: Boolean?,
    /** Fallback device id for this install. */
    val fallbackDeviceId: String,
    /** Reseller branding. */
    val brandName: String,
    val brandAccent: String,
    val brandLogoLetter: String,
) {
    // Folds the hash codes of all properties into one Int with the usual multiply-by-31 scheme,
    // taking each value in constructor order and counting null as 0. For example, two values
    // hashing to 5 and then 7 give 31 * (31 * 0 + 5) + 7 = 162. Int overflow wraps silently, which
    // still yields a usable hash. Order matters: swapping two properties in the list changes the
    // result even for the same values. Sets and maps hash by content, so element order inside them
    // does not affect the result. A fresh list is allocated on every call.
    override fun hashCode(): Int = listOf(
        savedCredentials, rememberMe, favoriteTitleIds, favoriteChannelIds, favChangedAt, favNames,
        parentalPinHash, savedM3uUrl, savedAccountExpDate, savedAccountStatus, savedAccountMaxConns, adultRevealed, kidsMode, kidsMaturity, kidsAllowedLiveCategories, kidsAllowedMovieCategories, kidsAllowedSeriesCategories, hiddenCategories,
        hiddenTitleIds, hiddenTitleNames, hiddenChannels, watchEntries, removedProgress, watchedIds,
        themeIndex, accentIndex, accentColor, accentChosen,
        textSizeIndex, showContinueWatching,
        showHero, homeLiveCategoryIds, homeMovieCategoryIds, homeSeriesCategoryIds, hiddenHomeSections, lastRefreshAt, autoOpenLastChannel, lastLiveChannel,
        startOnLiveTv,
        homeStyle, homeStyleAsked, multiviewSlots, savedLicense, lastBroadcastId, licenseCheckedAt, searchHistory,
        profiles, activeProfileId, uploadCode, uploadCodeConfirmed, licenseKey, lastDevicePlaylistId, lastDevicePlaylistName, lastDevicePlaylistPin,
        languageCode,
        followedTitleIds, followedSeries, followedCategories, autoFollowNewCategories, autoFollowFavoriteSeries,
        seededFollowTokens, notifications, seenTitleIds, downloads, downloadQueueMode,
        reminderKeywords, reminderLeadMinutes, scheduledReminders, whatsNewNotifiedAt, updateNoticeVersion,
        crossAppNoticeAt, otherDevicesNoticeAt, bothAppsNoticeAt,
        introSkips, introSkipSeconds,
        contactEmail, notificationsEnabled, accountSyncConsent, fallbackDeviceId,
        brandName, brandAccent, brandLogoLetter,
    ).fold(0) { acc, v -> 31 * acc + (v?.hashCode() ?: 0) }

    // Gives value equality instead of the reference equality a plain class would inherit. It is
    // consistent with hashCode because both cover the same properties. Any property added to the
    // constructor should go into both methods. A property that is hashed but not compared would
    // let two equal instances report different hash codes, which breaks hash-based sets and maps
    // that hold states.
    override fun equals(other: Any?): Boolean {
        // Returns true at once when both references point to the same instance, skipping the long
        // field-by-field comparison.
        if (this === other) return true
        // Rejects null and any other type; the smart cast after this check lets the following
        // lines read the other object's properties. Kotlin classes are final by default, so the
        // `is` check here cannot admit a subclass.
        if (other !is PersistedState) return false
        // Uses && so evaluation stops at the first property that differs, and later properties are
        // never compared. Sets and maps compare by content regardless of order, while lists such
        // as watchEntries, searchHistory and multiviewSlots compare element by element in order,
        // so the same items in a different order count as unequal. Nullable fields compare null
        // only equal to null; for example, an accountSyncConsent of null never equals false.
        return savedCredentials == other.savedCredentials &&
            rememberMe == other.rememberMe &&
            favoriteTitleIds == other.favoriteTitleIds &&
            favoriteChannelIds == other.favoriteChannelIds &&
            favChangedAt == other.favChangedAt &&
            favNames == other.favNames &&
            parentalPinHash == other.parentalPinHash &&
            savedM3uUrl == other.savedM3uUrl &&
            savedAccountExpDate == other.savedAccountExpDate &&
            savedAccountStatus == other.savedAccountStatus &&
            savedAccountMaxConns == other.savedAccountMaxConns &&
            adultRevealed == other.adultRevealed &&
            kidsMode == other.kidsMode &&
            kidsMaturity == other.kidsMaturity &&
            kidsAllowedLiveCategories == other.kidsAllowedLiveCategories &&
            kidsAllowedMovieCategories == other.kidsAllowedMovieCategories &&
            kidsAllowedSeriesCategories == other.kidsAllowedSeriesCategories &&
            hiddenCategories == other.hiddenCategories &&
            hiddenTitleIds == other.hiddenTitleIds &&
            hiddenTitleNames == other.hiddenTitleNames &&
            hiddenChannels == other.hiddenChannels &&
            watchEntries == other.watchEntries &&
            removedProgress == other.removedProgress &&
            watchedIds == other.watchedIds &&
            themeIndex == other.themeIndex &&
            accentIndex == other.accentIndex &&
            accentColor == other.accentColor &&
            accentChosen == other.accentChosen &&
            textSizeIndex == other.textSizeIndex &&
            showContinueWatching == other.showContinueWatching &&
            showHero == other.showHero &&
            homeLiveCategoryIds == other.homeLiveCategoryIds &&
            homeMovieCategoryIds == other.homeMovieCategoryIds &&
            homeSeriesCategoryIds == other.homeSeriesCategoryIds &&
            hiddenHomeSections == other.hiddenHomeSections &&
            lastRefreshAt == other.lastRefreshAt &&
            autoOpenLastChannel == other.autoOpenLastChannel &&
            lastLiveChannel == other.lastLiveChannel &&
            startOnLiveTv == other.startOnLiveTv &&
            homeStyle == other.homeStyle &&
            homeStyleAsked == other.homeStyleAsked &&
            multiviewSlots == other.multiviewSlots &&
            savedLicense == other.savedLicense &&
            lastBroadcastId == other.lastBroadcastId &&
            licenseCheckedAt == other.licenseCheckedAt &&
            searchHistory == other.searchHistory &&
            profiles == other.profiles &&
            activeProfileId == other.activeProfileId &&
            uploadCode == other.uploadCode &&
            uploadCodeConfirmed == other.uploadCodeConfirmed &&
            licenseKey == other.licenseKey &&
            lastDevicePlaylistId == other.lastDevicePlaylistId &&
            lastDevicePlaylistName == other.lastDevicePlaylistName &&
            lastDevicePlaylistPin == other.lastDevicePlaylistPin &&
            languageCode == other.languageCode &&
            followedTitleIds == other.followedTitleIds &&
            followedSeries == other.followedSeries &&
            followedCategories == other.followedCategories &&
            autoFollowNewCategories == other.autoFollowNewCategories &&
            autoFollowFavoriteSeries == other.autoFollowFavoriteSeries &&
            seededFollowTokens == other.seededFollowTokens &&
            notifications == other.notifications &&
            seenTitleIds == other.seenTitleIds &&
            downloads == other.downloads &&
            downloadQueueMode == other.downloadQueueMode &&
            reminderKeywords == other.reminderKeywords &&
            reminderLeadMinutes == other.reminderLeadMinutes &&
            scheduledReminders == other.scheduledReminders &&
            whatsNewNotifiedAt == other.whatsNewNotifiedAt &&
            updateNoticeVersion == other.updateNoticeVersion &&
            crossAppNoticeAt == other.crossAppNoticeAt &&
            otherDevicesNoticeAt == other.otherDevicesNoticeAt &&
            bothAppsNoticeAt == other.bothAppsNoticeAt &&
            introSkips == other.introSkips &&
            introSkipSeconds == other.introSkipSeconds &&
            contactEmail == other.contactEmail &&
            notificationsEnabled == other.notificationsEnabled &&
            accountSyncConsent == other.accountSyncConsent &&
            fallbackDeviceId == other.fallbackDeviceId &&
            brandName == other.brandName &&
            brandAccent == other.brandAccent &&
            brandLogoLetter == other.brandLogoLetter
    }
}

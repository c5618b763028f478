package com.example.valvirix.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Title
import com.example.valvirix.platform.nowEpochSeconds

/**
 * The app's state: what is signed in, what the user chose, and the work that runs in the
 * background. Screens read its Compose-backed properties and call its actions; what survives a
 * restart is kept in [PersistedState] through [PersistenceStore].
 */
object Session {
    // region core: persisted state
    private val store = PersistenceStore()

    /** The state as last saved; every change goes through [updatePersisted]. */
    var persisted by mutableStateOf(PersistedState())
        private set

    /** Applies [change] to the persisted state and saves it. */
    fun updatePersisted(change: (PersistedState) -> PersistedState) {
        persisted = change(persisted)
        store.save(persisted)
    }
    // endregion

    // region start, access, licence, update

    // endregion

    // region sign-in, profiles, refresh, offline

    // endregion

    // region home, navigation
    /** The Home layout, stored by its key. */
    val homeStyle: HomeStyle get() = HomeStyle.fromKey(persisted.homeStyle)

    fun updateHomeStyle(style: HomeStyle) = updatePersisted { it.copy(homeStyle = style.key) }

    /** Whether the one-time Modern / Classic prompt shows now ([onHome]: Home is on screen). */
    fun homeStylePromptDue(onHome: Boolean): Boolean = isHomeStylePromptDue(
        persisted.homeStyleAsked, onHome, isSignedIn(), demoSession, kidsMode, false,
    )

    /** Records the prompt as answered; a null choice keeps the current setting. */
    fun answerHomeStylePrompt(style: HomeStyle?, start: StartScreen?) {
        updatePersisted { it.copy(homeStyleAsked = true, homeStyle = style?.key ?: it.homeStyle) }
        if (start != null) updateStartScreen(start)
    }

    val startScreen: StartScreen
        get() = startScreenOf(persisted.autoOpenLastChannel, persisted.startOnLiveTv)

    fun updateStartScreen(start: StartScreen) = updatePersisted {
        it.copy(autoOpenLastChannel = start == StartScreen.LastChannel, startOnLiveTv = start == StartScreen.LiveTv)
    }

    /** A Home section or rail (by key or rail title) shows unless the user turned it off. */
    fun homeSectionVisible(key: String): Boolean = key !in persisted.hiddenHomeSections

    fun toggleHomeSection(key: String) = updatePersisted {
        val hidden = it.hiddenHomeSections
        it.copy(hiddenHomeSections = if (key in hidden) hidden - key else hidden + key)
    }

    val homeLiveCategoryIds: Set<String> get() = persisted.homeLiveCategoryIds
    val homeMovieCategoryIds: Set<String> get() = persisted.homeMovieCategoryIds
    val homeSeriesCategoryIds: Set<String> get() = persisted.homeSeriesCategoryIds

    /** Sets the Home categories of one kind ("live", "movie" or "series"). */
    fun setHomeCategories(kind: String, ids: Set<String>) = updatePersisted {
        when (kind) {
            "live" -> it.copy(homeLiveCategoryIds = ids)
            "movie" -> it.copy(homeMovieCategoryIds = ids)
            else -> it.copy(homeSeriesCategoryIds = ids)
        }
    }

    fun toggleLiveCategory(id: String) = setHomeCategories("live", homeLiveCategoryIds.toggled(id))
    fun toggleMovieCategory(id: String) = setHomeCategories("movie", homeMovieCategoryIds.toggled(id))
    fun toggleSeriesCategory(id: String) = setHomeCategories("series", homeSeriesCategoryIds.toggled(id))

    private fun Set<String>.toggled(id: String) = if (id in this) this - id else this + id

    val showHero: Boolean get() = persisted.showHero
    fun toggleHero() = updatePersisted { it.copy(showHero = !it.showHero) }
    val showContinueWatching: Boolean get() = persisted.showContinueWatching
    fun toggleContinueWatching() = updatePersisted { it.copy(showContinueWatching = !it.showContinueWatching) }

    /** Rail titles of the last Home load, offered as switches on the Home sections screen. */
    var lastHomeRailTitles by mutableStateOf<List<String>>(emptyList())

    /** A category (label or id) the next Live, Movies or Series tab opens on. */
    var pendingCategoryOpen by mutableStateOf<String?>(null)

    /** A route or title id for the shell to open (see MainApp). */
    var pendingDeepLinkTitleId by mutableStateOf<String?>(null)

    fun setPendingDeepLinkTitleId(route: String?) {
        pendingDeepLinkTitleId = route
    }
    // endregion

    // region browse, favourites, follows, hidden, kids
    val favoriteTitleIds: Set<String> get() = persisted.favoriteTitleIds
    val favoriteChannelIds: Set<String> get() = persisted.favoriteChannelIds

    fun isFavoriteTitle(id: String): Boolean = id in persisted.favoriteTitleIds

    /** Adds or removes a favourite title, remembering its name and when it changed. */
    fun toggleFavoriteTitle(id: String, name: String) = updatePersisted {
        val on = id !in it.favoriteTitleIds
        it.copy(
            favoriteTitleIds = if (on) it.favoriteTitleIds + id else it.favoriteTitleIds - id,
            favChangedAt = it.favChangedAt + (id to System.currentTimeMillis()),
            favNames = if (on) it.favNames + (id to name) else it.favNames,
        )
    }

    fun toggleFavoriteChannel(id: String) = updatePersisted {
        it.copy(favoriteChannelIds = it.favoriteChannelIds.toggled(id))
    }

    var followedCategories: List<CategoryFollow>
        get() = persisted.followedCategories
        set(value) = updatePersisted { it.copy(followedCategories = value) }

    var seededFollowTokens: List<String>
        get() = persisted.seededFollowTokens
        set(value) = updatePersisted { it.copy(seededFollowTokens = value) }

    val followedSeries: Map<String, SeriesFollow> get() = persisted.followedSeries

    fun isFollowing(id: String): Boolean = id in persisted.followedSeries || id in persisted.followedTitleIds

    /** Follows or unfollows a series (new episodes) or a movie. */
    fun toggleFollow(title: Title) = updatePersisted {
        when {
            title.isSeries && title.id in it.followedSeries -> it.copy(followedSeries = it.followedSeries - title.id)
            title.isSeries -> it.copy(
                followedSeries = it.followedSeries +
                    (title.id to SeriesFollow(label = title.title, episodeCount = title.episodes.size.takeIf { n -> n > 0 } ?: -1)),
            )
            else -> it.copy(followedTitleIds = it.followedTitleIds.toggled(title.id))
        }
    }

    fun unfollowSeries(id: String) = updatePersisted { it.copy(followedSeries = it.followedSeries - id) }

    fun isFollowingCategory(token: String): Boolean = followedCategories.any { it.token == token }

    /** Follows or unfollows a category; [count] is its item count now, the baseline for new items. */
    fun toggleFollowCategory(token: String, label: String, count: Int) {
        followedCategories = if (isFollowingCategory(token)) {
            followedCategories.filterNot { it.token == token }
        } else {
            val now = nowEpochSeconds()
            followedCategories + CategoryFollow(token, label, baselineCount = count, followedAt = now, lastCheckedAt = now)
        }
    }

    /** The user saw a followed category's new items: they become part of its baseline. */
    fun markFollowSeen(token: String) {
        followedCategories = followedCategories.map {
            if (it.token == token) it.copy(baselineCount = it.baselineCount + it.addedCount, addedCount = 0) else it
        }
    }

    fun markSeriesFollowSeen(id: String) = updatePersisted {
        val f = it.followedSeries[id] ?: return@updatePersisted it
        it.copy(followedSeries = it.followedSeries + (id to f.copy(addedCount = 0)))
    }

    /** Follows each favourite series once (when the setting is on). */
    fun seedFavoriteFollows() {
        if (!persisted.autoFollowFavoriteSeries) return
        val fresh = favoriteTitleIds.filter { it.startsWith("series_") && favoriteSeedMarker(it) !in seededFollowTokens }
        if (fresh.isEmpty()) return
        updatePersisted { p ->
            p.copy(
                followedSeries = p.followedSeries + fresh.filter { it !in p.followedSeries }
                    .associateWith { SeriesFollow(label = p.favNames[it].orEmpty()) },
                seededFollowTokens = p.seededFollowTokens + fresh.map { favoriteSeedMarker(it) },
            )
        }
    }

    /** Counts the new items of every follow now. */
    suspend fun checkFollowsNow() = checkFollowsNowJob()

    val hiddenCategories: Set<String> get() = persisted.hiddenCategories
    val hiddenChannels: Map<String, String> get() = persisted.hiddenChannels
    val hiddenTitleIds: Set<String> get() = persisted.hiddenTitleIds

    fun hideCategory(label: String) = updatePersisted { it.copy(hiddenCategories = it.hiddenCategories + label) }

    fun toggleHiddenCategory(label: String) = updatePersisted {
        it.copy(hiddenCategories = it.hiddenCategories.toggled(label))
    }

    fun hideChannel(c: Channel) = updatePersisted { it.copy(hiddenChannels = it.hiddenChannels + (c.id to c.name)) }
    fun unhideChannel(id: String) = updatePersisted { it.copy(hiddenChannels = it.hiddenChannels - id) }
    fun isChannelHidden(id: String): Boolean = id in persisted.hiddenChannels
    fun isTitleHidden(id: String): Boolean = id in persisted.hiddenTitleIds

    fun toggleHiddenTitle(title: Title) = updatePersisted {
        if (title.id in it.hiddenTitleIds) {
            it.copy(hiddenTitleIds = it.hiddenTitleIds - title.id, hiddenTitleNames = it.hiddenTitleNames - title.id)
        } else {
            it.copy(hiddenTitleIds = it.hiddenTitleIds + title.id, hiddenTitleNames = it.hiddenTitleNames + (title.id to title.title))
        }
    }

    fun unhideTitle(id: String) = updatePersisted {
        it.copy(hiddenTitleIds = it.hiddenTitleIds - id, hiddenTitleNames = it.hiddenTitleNames - id)
    }

    /** Brings back every hidden category, channel and title. */
    fun showAllHidden() = updatePersisted {
        it.copy(hiddenCategories = emptySet(), hiddenChannels = emptyMap(), hiddenTitleIds = emptySet(), hiddenTitleNames = emptyMap())
    }

    val kidsMode: Boolean get() = persisted.kidsMode

    /** Turning kids mode on locks it; the parental PIN unlocks the protected screens. */
    fun setKidsMode(on: Boolean) {
        updatePersisted { it.copy(kidsMode = on) }
        kidsUnlocked = false
    }

    /** The parental PIN was entered in kids mode; cleared again when a protected screen is left. */
    var kidsUnlocked by mutableStateOf(false)
        private set

    fun lockKids() {
        kidsUnlocked = false
    }

    /** Unlocks with the parental PIN (any PIN while none is set); false when it is wrong. */
    fun unlockKids(pin: String): Boolean {
        if (!hasParentalPin || verifyPin(pin)) kidsUnlocked = true
        return kidsUnlocked
    }

    /** The category labels of [type] a child may see in kids mode. */
    fun kidsAllowedFor(type: KidsContentType): Set<String> = when (type) {
        KidsContentType.LIVE -> persisted.kidsAllowedLiveCategories
        KidsContentType.MOVIES -> persisted.kidsAllowedMovieCategories
        KidsContentType.SERIES -> persisted.kidsAllowedSeriesCategories
    }

    fun toggleKidsAllowed(type: KidsContentType, label: String) = updatePersisted {
        when (type) {
            KidsContentType.LIVE -> it.copy(kidsAllowedLiveCategories = it.kidsAllowedLiveCategories.toggled(label))
            KidsContentType.MOVIES -> it.copy(kidsAllowedMovieCategories = it.kidsAllowedMovieCategories.toggled(label))
            KidsContentType.SERIES -> it.copy(kidsAllowedSeriesCategories = it.kidsAllowedSeriesCategories.toggled(label))
        }
    }

    /** Opens the Movies tab on a category, by its id and (when known) its name. */
    fun setSelectedMovieCategory(id: String, name: String?) {
        pendingCategoryOpen = name ?: id
    }

    /** The channels the player zaps through and the playing one's index. */
    var zapList by mutableStateOf<List<Channel>>(emptyList())
    var zapIndex by mutableIntStateOf(0)

    /** The channel previewed in the Live tab's docked player. */
    var dockedChannel by mutableStateOf<Channel?>(null)

    fun recordLastChannel(c: Channel) = updatePersisted { it.copy(lastLiveChannel = c) }

    /** The last channel played, unless it is hidden now or kids mode doesn't allow it. */
    val visibleLastLiveChannel: Channel?
        get() = persisted.lastLiveChannel?.takeIf {
            !isChannelHidden(it.id) && (!kidsMode || it.category in kidsAllowedFor(KidsContentType.LIVE))
        }

    var multiviewSlots: List<Channel>
        get() = persisted.multiviewSlots
        set(value) = updatePersisted { it.copy(multiviewSlots = value) }
    // endregion

    // region details, search, watch progress

    // endregion

    // region playback, downloads

    // endregion

    // region guide, reminders

    // endregion

    // region settings, parental, language

    // endregion

    // region device playlists, sync, favourites sharing

    // endregion

    // region notifications, what's new, onboarding

    // endregion
}

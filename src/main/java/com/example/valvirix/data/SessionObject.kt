package com.example.valvirix.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.valvirix.data.license.APP_VERSION
import com.example.valvirix.data.license.LicenseClient
import com.example.valvirix.data.license.LicenseResult
import com.example.valvirix.data.license.adoptedKey
import com.example.valvirix.data.license.compareVersions
import com.example.valvirix.data.license.generateDeviceId
import com.example.valvirix.data.license.isUsable
import com.example.valvirix.data.license.platformDeviceId
import com.example.valvirix.data.license.rememberTypedKey
import com.example.valvirix.data.license.settleLicenseCheck
import com.example.valvirix.data.xtream.UserInfo
import com.example.valvirix.data.m3u.M3uClient
import com.example.valvirix.data.m3u.normalizeM3uUrl
import com.example.valvirix.data.xtream.XtreamApi
import com.example.valvirix.data.xtream.XtreamAuthException
import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.domain.TitleKind
import com.example.valvirix.i18n.Language
import com.example.valvirix.i18n.friendlyError
import java.util.concurrent.CancellationException
import com.example.valvirix.domain.Title
import com.example.valvirix.platform.nowEpochSeconds
import com.example.valvirix.ui.theme.Tokens
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import com.example.valvirix.domain.Channel

/**
 * The app's state: what is signed in, what the user chose, and the work that runs in the
 * background. Screens read its Compose-backed properties and call its actions; what survives a
 * restart is kept in [PersistedState] through [PersistenceStore].
 */
object Session {
    // region core: persisted state
    private val store = PersistenceStore()

    /** The state as last saved; every change goes through [updatePersisted]. Read from disk when
     *  the object is first used, so nothing saves over the file before it was read. */
    var persisted by mutableStateOf(store.load())
        private set

    /** Reads the saved state back from disk, checks the access gate and signs the saved login in
     *  again (offline on its cache when the provider can't be reached): the cold-open path, before
     *  the licence check. */
    suspend fun restore() {
        persisted = store.load()
        restoreAccessCheck()
        resumeSignIn()
    }

    /** Applies [change] to the persisted state and saves it. */
    fun updatePersisted(change: (PersistedState) -> PersistedState) = synchronized(this) {
        persisted = change(persisted)
        store.save(persisted)
    }
    // endregion

    // region start, access, licence, update
    /** True once the access gate has answered (or couldn't be reached). */
    var accessChecked by mutableStateOf(false)
        private set

    /** True while the operator's access gate asks this user for its PIN. */
    var accessPinRequired by mutableStateOf(false)
        private set

    /** The user name the access gate checks: the saved sign-in's, blank before one. */
    private val accessUsername: String get() = persisted.savedCredentials?.username.orEmpty()

    /** Reads the access gate. A gate that can't be read, or is off, asks nothing; an enabled gate
     *  asks every user that is not on its allow-list for the PIN. */
    suspend fun checkAccess() {
        try {
            val gate = fetchAccessGate()
            accessPinRequired = gate != null && gate.enabled && accessUsername !in gate.allowedUsers
        } finally {
            accessChecked = true
        }
    }

    /** Checks [pin] with the access gate; an accepted PIN opens the gate. */
    suspend fun submitAccessPin(pin: String): Boolean {
        val ok = validateAccessPin(pin, accessUsername)
        if (ok) accessPinRequired = false
        return ok
    }

    val licenseClient: LicenseClient by lazy { LicenseClient() }

    /** The licence server's last answer: this run's, else the saved one. */
    var license by mutableStateOf<LicenseResult?>(persisted.savedLicense)
        private set

    /** True while the app must stay on the activation screen. Until this run's check answers,
     *  the saved answer holds within its offline grace. */
    var licenseActivationRequired by mutableStateOf(offlineActivationRequired(persisted.savedLicense))
        private set

    /** True once the licence server itself answered during this run. */
    var licenseVerified by mutableStateOf(false)
        private set

    /** True when no licence check has ever succeeded on this device. */
    val licenseNeverChecked: Boolean get() = persisted.licenseCheckedAt == null

    /** The contact e-mail sent with licence calls; null when none was given. */
    val licenseEmail: String? get() = persisted.contactEmail.takeIf { it.isNotBlank() }

    /** True when the licence server says this version is too old to run. */
    var updateRequired by mutableStateOf(false)
        private set

    /** This device's id, as the licence server knows it. */
    val deviceId: String by lazy { platformDeviceId() ?: ("jvm-" + generateDeviceId()) }

    /** The id shown for pairing and typed into other apps: the licence device id. */
    val deviceIdForPairing: String get() = deviceId

    @JvmName("readDeviceIdForPairing")
    fun getDeviceIdForPairing(): String = deviceIdForPairing

    /** The white-label brand the licence belongs to; blank for the plain app. */
    val brandId: String get() = license?.brandId.orEmpty()

    val brandName: String get() = persisted.brandName

    val appDisplayName: String get() = brandName.ifBlank { "Streameow" }

    /** The brand's logo letter; "S" draws the app's own mark. */
    val appLogoLetter: String get() = persisted.brandLogoLetter.ifBlank { "S" }

    /**
     * Validates the saved key (or asks for the trial when none is saved) and settles the gates.
     * When the server can't be reached, the saved answer is trusted only within its offline grace.
     */
    suspend fun checkLicense() {
        val held = persisted.licenseKey.takeIf { it.isNotBlank() }
        val outcome = settleLicenseCheck(
            hadKey = held != null,
            check = { checkLicenseOutcome(held) },
            trialCheck = { licenseOutcome() },
        )
        val answer = outcome.answer
        if (answer == null) {
            val saved = persisted.savedLicense
            license = saved
            licenseActivationRequired = offlineActivationRequired(saved)
            updateRequired = saved != null && needsUpdate(saved)
            return
        }
        val kept = if (outcome.keepKey) held.orEmpty() else ""
        adoptLicense(answer, adoptedKey(kept, answer) ?: kept)
        if (answer.brandId.isNotBlank()) {
            licenseClient.fetchBrandConfig(answer.brandId)?.let { brand ->
                updatePersisted {
                    it.copy(brandName = brand.displayName, brandAccent = brand.accentColor,
                        brandLogoLetter = brand.logoLetter)
                }
            }
        }
    }

    /** Activates this device with a typed [key]. */
    suspend fun activateWithKey(key: String): ActivationOutcome {
        val typed = key.trim()
        val answer = licenseClient.activate(deviceId, typed, licenseEmail) ?: return ActivationOutcome.UNREACHABLE
        adoptLicense(answer, if (rememberTypedKey(answer)) typed else persisted.licenseKey)
        return if (answer.isUsable()) ActivationOutcome.ACTIVATED else ActivationOutcome.REJECTED
    }

    /** Takes a licence server answer: the gates follow it and it is saved with [key]. */
    private fun adoptLicense(answer: LicenseResult, key: String) {
        license = answer
        licenseVerified = true
        licenseActivationRequired = !answer.isUsable()
        updateRequired = needsUpdate(answer)
        updatePersisted {
            it.copy(savedLicense = answer, licenseKey = key, licenseCheckedAt = System.currentTimeMillis())
        }
        announceLicenseNotices(answer)
    }

    /** A newer version (once per version, unless an update is required) and the operator's notice reach the inbox. */
    private fun announceLicenseNotices(answer: LicenseResult) {
        val latest = answer.latestVersion
        if (!updateRequired && latest.isNotBlank() && compareVersions(APP_VERSION, latest) < 0 && latest != persisted.updateNoticeVersion) {
            val body = trOrDefault("up_notif_body", "Version {0} is available. Open this notice to get it.").replace("{0}", latest)
            pushNotice(AppNotification("update_$latest", "update", trOrDefault("up_notif_title", "Update available"), body,
                timeSeconds = nowEpochSeconds(), route = "notice:download"))
            updatePersisted { it.copy(updateNoticeVersion = latest) }
        }
        val noticeId = answer.noticeId ?: return
        val title = answer.noticeTitle?.takeIf { it.isNotBlank() && noticeId > (persisted.lastBroadcastId ?: Long.MIN_VALUE) } ?: return
        val id = "system_$noticeId"
        updatePersisted { it.copy(lastBroadcastId = noticeId) }
        val (body, url) = answer.noticeBody.orEmpty() to answer.noticeUrl?.ifBlank { null }
        pushNotice(AppNotification(id, "system", title, body, timeSeconds = nowEpochSeconds(), route = url))
        if (notificationsEnabled) postOsNotification(id.hashCode(), title, body, OsNotificationKind.Announcement, url)
    }

    private fun offlineActivationRequired(saved: LicenseResult?): Boolean = activationRequiredOffline(
        saved?.status,
        persisted.licenseCheckedAt?.let { it / 1000 },
        System.currentTimeMillis() / 1000,
    )

    private fun needsUpdate(answer: LicenseResult): Boolean =
        answer.updateRequired ||
            (answer.minVersion.isNotBlank() && compareVersions(APP_VERSION, answer.minVersion) < 0)
    // endregion

    // region sign-in, profiles, refresh, offline
    /** Sign-in, refresh and index work that outlives a screen. */
    internal val signInScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The Xtream login in use; null for an M3U playlist or when signed out. */
    var credentials by mutableStateOf<XtreamCredentials?>(persisted.savedCredentials?.takeIf { persisted.rememberMe })
    /** The M3U playlist in use; null for an Xtream login or when signed out. */
    var m3uUrl by mutableStateOf<String?>(persisted.savedM3uUrl?.takeIf { persisted.rememberMe && credentials == null })
    /** The last sign-in's error, in the user's language; null after a success. */
    var signInError by mutableStateOf<String?>(null)
    /** The panel's refusal of the last Xtream sign-in, if it refused. */
    var lastSignInRefusal by mutableStateOf<XtreamAuthException?>(null)
    /** The playlist's address and login are not shown (a playlist opened from the device list). */
    var urlHidden by mutableStateOf(false)
    /** A sample session without a provider. */
    var demoSession by mutableStateOf(false)
    /** The API of the Xtream login in use, closed when another source takes over. */
    var cachedApi: XtreamApi? = null
    /** Makes the client an M3U sign-in fetches with. */
    var m3uClientFactory: () -> M3uClient = { M3uClient() }
    /** Credentials whose playlist is saved to the account once sync consent is given. */
    var pendingAutoSaveCreds by mutableStateOf<XtreamCredentials?>(null)

    /** The catalogue as the provider gives it (with the disk cache behind it). At start, the saved
     *  login's (network first, its cache behind), until [resumeSignIn] checks the login again. */
    var baseRepository by mutableStateOf(savedSourceRepository())
        private set
    /** The catalogue the screens show: [baseRepository] under the hidden, adult and kids filters. */
    var repository by mutableStateOf<ContentRepository>(
        baseRepository.takeIf { it !== EmptyContentRepository }?.let { FilteringRepository(it) } ?: EmptyContentRepository)
        private set
    /** The cache key of the source in use. */
    private var sourceKey: String? = null

    private fun savedSourceRepository(): ContentRepository {
        val creds = credentials
        val m3u = m3uUrl
        return when {
            creds != null -> XtreamContentRepository(XtreamApi(creds).also { cachedApi = it }).let {
                CachingRepository(it, xtreamKey(creds), RehydrateRailsFunction(it), RehydrateFeedFunction(it))
            }
            m3u != null -> OfflineOnlyRepository("m3u_${m3u.hashCode()}")
            else -> EmptyContentRepository
        }
    }
    /** The search pool once loaded, for the lookups that can't wait for the network. */
    private var indexSnapshot: List<Title> = emptyList()
    var searchIndexReady by mutableStateOf(false)

    var refreshing by mutableStateOf(false)
    val isRefreshing: Boolean get() = refreshing
    var lastRefreshAt by mutableStateOf(persisted.lastRefreshAt)
    /** True while the catalogue is served from the disk cache because the provider can't be reached. */
    var offline by mutableStateOf(false)
    val isOffline: Boolean get() = offline
    var offlineCacheAgeSeconds by mutableStateOf<Long?>(null)

    val profiles: List<Profile> get() = persisted.profiles
    var activeProfileId: String?
        get() = persisted.activeProfileId
        set(value) = updatePersisted { it.copy(activeProfileId = value) }

    val signedIn: Boolean get() = credentials != null || m3uUrl != null
    val isSignedIn: Boolean get() = signedIn
    @JvmName("isSignedInNow")
    fun isSignedIn(): Boolean = signedIn

    private fun xtreamKey(creds: XtreamCredentials) =
        "xtream_${"${creds.host.lowercase()}:${creds.port}/${creds.username}".hashCode()}"

    /** The playlist address as sync compares it: scheme and host lower-cased, no trailing slash. */
    fun m3uSourceCanon(url: String): String {
        val scheme = url.substringBefore("://", "http").lowercase()
        val rest = url.substringAfter("://")
        return "$scheme://${rest.substringBefore('/').lowercase()}${rest.drop(rest.substringBefore('/').length).trimEnd('/')}"
    }

    /** Puts [source] in use under the cache key [key]: cached, then filtered. */
    fun applyRepository(source: ContentRepository, key: String) {
        val xtream = source as? XtreamContentRepository
        val cache = CachingRepository(source, key, xtream?.let { RehydrateRailsFunction(it) }, xtream?.let { RehydrateFeedFunction(it) })
        baseRepository = cache
        repository = FilteringRepository(baseRepository)
        sourceKey = key
        indexSnapshot = emptyList()
        searchIndexReady = false
        signInScope.launch {
            // The rails that offline Movies and Series are served from.
            cache.movieRails()
            cache.seriesRails()
            warmSearchIndexQuietly()
            indexSnapshot = runCatching { repository.searchIndex() }.getOrDefault(emptyList())
        }
    }

    /** Serves [key]'s cached catalogue while the provider can't be reached. */
    private fun enterOffline(key: String, xtream: XtreamContentRepository?) {
        baseRepository = OfflineOnlyRepository(key, xtream?.let { enterOfflineRailsRehydrator(it) }, xtream?.let { enterOfflineFeedRehydrator(it) })
        repository = FilteringRepository(baseRepository)
        sourceKey = key
        offline = true
        offlineCacheAgeSeconds = readCacheAgeSeconds(key)
    }

    /**
     * Signs in to an Xtream panel. A refusal keeps the panel's reason in [lastSignInRefusal] and
     * [signInError]; an unreachable panel with a cached catalogue for this login goes offline.
     * [save] keeps the login for the next start and as a profile named [profileName].
     */
    suspend fun signIn(creds: XtreamCredentials, save: Boolean = true, profileName: String? = null, autoMode: Boolean = false): Boolean {
        demoSession = false
        signInError = null
        lastSignInRefusal = null
        val lang = Language.fromCode(languageCode)
        val api = XtreamApi(creds)
        val info = try {
            api.authenticate()
        } catch (e: CancellationException) {
            api.close(); throw e
        } catch (t: Throwable) {
            val key = xtreamKey(creds)
            if (t !is XtreamAuthException && (autoMode || isNetworkShapedFailure(t)) && hasCachedCatalog(key)) {
                cachedApi?.close()
                cachedApi = api
                credentials = creds
                m3uUrl = null
                enterOffline(key, XtreamContentRepository(api))
                return true
            }
            api.close()
            if (t is XtreamAuthException) lastSignInRefusal = t
            signInError = friendlyError(lang, t)
            return false
        }
        if (cachedApi !== api) cachedApi?.close()
        cachedApi = api
        val key = xtreamKey(creds)
        applyRepository(XtreamContentRepository(api), key)
        credentials = creds
        m3uUrl = null
        accountInfo = info
        urlHidden = false
        offline = false
        offlineCacheAgeSeconds = null
        startSync(key, "${creds.baseUrl.lowercase()}|${creds.username}")
        if (save) {
            upsertProfile(Profile(key, profileNameFor(key, profileName.orEmpty(), creds.username), "xtream", credentials = creds))
            updatePersisted {
                it.copy(savedCredentials = creds, rememberMe = true, savedM3uUrl = null, savedAccountExpDate = info.expDate,
                    savedAccountStatus = info.status, savedAccountMaxConns = info.maxConnections)
            }
            val playlistUrl = "${creds.baseUrl}/get.php?username=${creds.username}&password=${creds.password}&type=m3u_plus&output=ts"
            signInScope.launch { autoSaveXtreamPlaylistJob(creds, profileNameFor(key, profileName.orEmpty(), creds.username), playlistUrl) }
        } else {
            activeProfileId = profiles.firstOrNull { it.credentials == creds }?.id ?: activeProfileId
        }
        return true
    }

    /**
     * Signs in with an M3U playlist URL (a `get.php` link goes to the Xtream API first). In
     * [autoMode] a failed fetch falls back to the playlist's cached catalogue.
     */
    suspend fun signInM3u(
        url: String,
        save: Boolean = true,
        profileName: String = "",
        autoMode: Boolean = false,
        onProgress: (bytesRead: Long, contentLength: Int) -> Unit = { _, _ -> },
    ): Boolean {
        if (signInM3uAttempt(url, save, profileName, onProgress)) return true
        val canon = normalizeM3uUrl(url) ?: return false
        val key = "m3u_${canon.hashCode()}"
        if (!autoMode || lastSignInRefusal != null || !hasCachedCatalog(key)) return false
        m3uUrl = canon
        credentials = null
        enterOffline(key, null)
        return true
    }

    /** Signs in again with the saved login at start; an unreachable provider serves the cache. */
    suspend fun resumeSignIn(): Boolean {
        val creds = credentials
        val m3u = m3uUrl
        return when {
            creds != null -> signIn(creds, save = false, autoMode = true)
            m3u != null -> signInM3u(m3u, save = false, autoMode = true)
            else -> false
        }
    }

    /** Tries the provider again after offline mode. */
    fun retryOnline(): Job = refreshCatalog()

    fun upsertProfile(profile: Profile) = updatePersisted {
        val others = it.profiles.filterNot { p -> p.id == profile.id }
        val at = it.profiles.indexOfFirst { p -> p.id == profile.id }
        val list = if (at < 0) others + profile else others.toMutableList().apply { add(at, profile) }
        it.copy(profiles = list, activeProfileId = profile.id)
    }

    fun removeProfile(id: String) = updatePersisted {
        val inUse = it.activeProfileId == id
        it.copy(profiles = it.profiles.filterNot { p -> p.id == id },
            activeProfileId = it.activeProfileId.takeIf { a -> a != id },
            savedCredentials = it.savedCredentials.takeUnless { inUse }, savedM3uUrl = it.savedM3uUrl.takeUnless { inUse })
    }

    /** The name a saved profile gets: the typed one, else the name it had, else [fallback]. */
    fun profileNameFor(id: String, typed: String, fallback: String): String =
        typed.trim().ifBlank { profiles.firstOrNull { it.id == id }?.name ?: fallback }

    /** Signs in with a saved profile and makes it the active one. */
    suspend fun switchProfile(profile: Profile): Boolean {
        val creds = profile.credentials
        val url = profile.m3uUrl
        val ok = when {
            profile.kind == "m3u" && url != null -> signInM3u(url, save = false)
            creds != null -> signIn(creds, save = false)
            else -> false
        }
        if (ok) updatePersisted {
            it.copy(activeProfileId = profile.id, savedCredentials = credentials, savedM3uUrl = m3uUrl, rememberMe = true)
        }
        return ok
    }

    /** Signs out: the catalogue goes, the saved login is forgotten; saved profiles stay. */
    fun logout() {
        cachedApi?.close()
        cachedApi = null
        credentials = null
        m3uUrl = null
        accountInfo = null
        urlHidden = false
        offline = false
        offlineCacheAgeSeconds = null
        demoSession = false
        baseRepository = EmptyContentRepository
        repository = EmptyContentRepository
        sourceKey = null
        indexSnapshot = emptyList()
        searchIndexReady = false
        updatePersisted {
            it.copy(savedCredentials = null, savedM3uUrl = null, savedAccountExpDate = null, savedAccountStatus = "",
                savedAccountMaxConns = 0, activeProfileId = null)
        }
    }

    fun signOut() = logout()

    /** The title with its full details from the provider; the title itself when they can't be had. */
    suspend fun enrich(t: Title): Title = runCatching { repository.details(t) }.getOrDefault(t)

    /** Titles of the same kind and category from the loaded search pool. */
    fun moreLikeThis(t: Title): List<Title> = indexSnapshot
        .filter { it.id != t.id && it.kind == t.kind && it.categoryId != null && it.categoryId == t.categoryId }
        .take(14)

    /** A title to open for [id] ("movie_…", "series_…"): from the loaded pool, else a bare one to enrich. */
    fun stubTitleForId(id: String): Title? {
        indexSnapshot.firstOrNull { it.id == id }?.let { return it }
        val kind = when {
            id.startsWith("movie_") -> TitleKind.MOVIE
            id.startsWith("series_") -> TitleKind.SERIES
            else -> return null
        }
        val name = persisted.favNames[id] ?: persisted.hiddenTitleNames[id] ?: persisted.followedSeries[id]?.label ?: ""
        val (from, to) = gradientFor(name.ifBlank { id })
        return Title(id = id, title = name, kind = kind, year = 0, genres = "", gradientFrom = from, gradientTo = to)
    }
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

    @JvmName("requestDeepLink")
    fun setPendingDeepLinkTitleId(route: String?) {
        pendingDeepLinkTitleId = route
    }
    // endregion

    // region browse, favourites, follows, hidden, kids
    val favoriteTitleIds: Set<String> get() = persisted.favoriteTitleIds
    val favoriteChannelIds: Set<String> get() = persisted.favoriteChannelIds

    fun isFavoriteTitle(id: String): Boolean = id in persisted.favoriteTitleIds

    /** Adds or removes a favourite title, remembering its name and when it changed. */
    fun toggleFavoriteTitle(id: String, name: String) {
        updatePersisted {
            val on = id !in it.favoriteTitleIds
            it.copy(
                favoriteTitleIds = if (on) it.favoriteTitleIds + id else it.favoriteTitleIds - id,
                favChangedAt = it.favChangedAt + (id to nowEpochSeconds()),
                favNames = if (on) it.favNames + (id to name) else it.favNames,
            )
        }
        pushSyncSoon()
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
    suspend fun checkFollowsNow() = runFollowCheck()

    /**
     * Counts each followed category's items against the count it was followed (or last seen) at,
     * and each followed series' episodes against its last known episode count. A failed count
     * leaves that follow as it was.
     */
    internal suspend fun runFollowCheck() {
        val now = nowEpochSeconds()
        val categoriesBefore = followedCategories
        val checked = categoriesBefore.map { f ->
            val label = FollowTokens.labelOf(f.token) ?: f.label
            val count = runCatching {
                if (FollowTokens.isMovieCategory(f.token)) repository.movies(label).size else repository.series(label).size
            }.getOrNull() ?: return@map f
            val added = (count - f.baselineCount).coerceAtLeast(0)
            if (added > f.addedCount) pushFollowNotice("follow_${f.token}_$count", f.label, added, route = f.token)
            f.copy(addedCount = added, lastCheckedAt = now)
        }
        val checkedByFollow = categoriesBefore.zip(checked).toMap()
        updatePersisted { p -> p.copy(followedCategories = p.followedCategories.map { f -> checkedByFollow[f] ?: f }) }
        val seriesBefore = followedSeries
        val series = seriesBefore.mapValues { (id, f) ->
            val title = stubTitleForId(id) ?: return@mapValues f
            // A failed read hands back the very title it was given, with no episodes.
            val episodes = runCatching { repository.details(title) }.getOrNull()
                ?.takeUnless { it === title && it.episodes.isEmpty() }?.episodes ?: return@mapValues f
            if (f.episodeCount < 0) return@mapValues f.copy(episodeCount = episodes.size, lastCheckedAt = now)
            val added = f.addedCount + (episodes.size - f.episodeCount).coerceAtLeast(0)
            if (added > f.addedCount) pushFollowNotice("follow_${id}_${episodes.size}", f.label.ifEmpty { title.title }, added, titleId = id)
            f.copy(
                addedCount = added,
                episodeCount = episodes.size,
                sample = episodes.drop(f.episodeCount).take(FOLLOW_SAMPLE_MAX).map { it.title },
                lastCheckedAt = now,
            )
        }
        updatePersisted { p ->
            p.copy(followedSeries = p.followedSeries.mapValues { (id, f) -> if (seriesBefore[id] == f) series[id] ?: f else f })
        }
    }

    /** Tells of a follow's [added] new items: a series' notice opens [titleId], a category's its [route]. */
    private fun pushFollowNotice(id: String, label: String, added: Int, titleId: String? = null, route: String? = null) {
        val body = "+$added " + trOrDefault("fol_new", "new")
        pushNotice(AppNotification(id, "follow", label, body, titleId = titleId, timeSeconds = nowEpochSeconds(), route = route))
        if (notificationsEnabled) postOsNotification(id.hashCode(), label, body, route = route ?: titleId)
    }

    val hiddenCategories: Set<String> get() = persisted.hiddenCategories
    val hiddenChannels: Map<String, String> get() = persisted.hiddenChannels
    val hiddenTitleIds: Set<String> get() = persisted.hiddenTitleIds

    fun hideCategory(label: String) = updatePersisted { it.copy(hiddenCategories = it.hiddenCategories + label) }

    fun toggleHiddenCategory(label: String) = updatePersisted {
        it.copy(hiddenCategories = it.hiddenCategories.toggled(label))
    }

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
    /** Recent search terms, newest first; saved. */
    val searchHistory: List<String> get() = persisted.searchHistory

    /** Puts [query] at the front of the history (once, ignoring case), keeping the newest few. */
    fun recordSearch(query: String) {
        val q = query.trim()
        if (q.isEmpty()) return
        updatePersisted { st ->
            st.copy(searchHistory = (listOf(q) + st.searchHistory.filterNot { it.equals(q, ignoreCase = true) })
                .take(SEARCH_HISTORY_MAX))
        }
    }

    fun removeSearch(term: String) = updatePersisted { st -> st.copy(searchHistory = st.searchHistory - term) }

    fun clearSearchHistory() = updatePersisted { it.copy(searchHistory = emptyList()) }

    /** Everything being watched, newest first; saved. */
    val watchEntries: List<WatchEntry> get() = persisted.watchEntries

    /** The entries a "continue watching" row shows: started and not yet finished. */
    val visibleWatchEntries: List<WatchEntry>
        get() = watchEntries.filter { it.positionMs > 0L && it.fraction < WATCHED_FRACTION }

    /** Ids of titles and episodes watched to the end (or marked so). */
    val watchedIds: Set<String> get() = persisted.watchedIds

    fun isWatched(id: String): Boolean = id in watchedIds

    /** Resume fraction (0..1) of the entry [id], or 0 when it has none. */
    fun progressFraction(id: String): Float = watchEntries.firstOrNull { it.id == id }?.fraction ?: 0f

    /**
     * Saves where [title] stopped. Near its end the title counts as watched and leaves the list;
     * otherwise its entry moves to the front (a newer watch undoes an earlier removal).
     */
    fun recordProgress(title: com.example.valvirix.domain.Title, label: String?, positionMs: Long, durationMs: Long) {
        if (durationMs <= 0L) return
        val now = com.example.valvirix.platform.nowEpochSeconds()
        val entry = WatchEntry(
            id = title.id, title = title.title, subtitle = label.orEmpty(), isSeries = title.id.startsWith("series_"),
            gradientFrom = title.gradientFrom, gradientTo = title.gradientTo, posterUrl = title.posterUrl,
            streamUrl = title.streamUrl, label = label, positionMs = positionMs, durationMs = durationMs,
            updatedAt = now, categoryName = title.categoryName,
        )
        updatePersisted { st ->
            if (entry.fraction >= WATCHED_FRACTION) {
                val (left, removed) = finishWatchEntry(st.watchEntries, st.removedProgress, entry.id, entry.streamUrl, now)
                st.copy(watchEntries = left, removedProgress = removed, watchedIds = st.watchedIds + entry.id)
            } else {
                st.copy(
                    watchEntries = (listOf(entry) + st.watchEntries.filterNot { it.id == entry.id }).take(WATCH_ENTRIES_MAX),
                    removedProgress = reviveWatchEntry(st.removedProgress, entry),
                )
            }
        }
        pushSyncSoon()
    }

    /** Removes the entry [id] (for a series, every episode of it) from the list. */
    fun clearProgress(id: String) = updatePersisted { st ->
        val (left, removed) = removeWatchEntry(st.watchEntries, st.removedProgress, id, com.example.valvirix.platform.nowEpochSeconds())
        st.copy(watchEntries = left, removedProgress = removed)
    }

    private const val SEARCH_HISTORY_MAX = 10
    private const val WATCH_ENTRIES_MAX = 20
    private const val WATCHED_FRACTION = 0.95f
    // endregion

    // region playback, downloads
    /** The title playing in the mini player (in the window or in its own floating window). */
    var miniPlayer by mutableStateOf<com.example.valvirix.player.MiniPlayerState?>(null)

    /** Download rows as they stand now; saved with [persistDownloads]. */
    private var liveDownloads by mutableStateOf<List<DownloadItem>?>(null)
    val downloads: List<DownloadItem>
        get() = liveDownloads ?: reconcileDownloadsAtLaunch(persisted.downloads)

    /** Queue mode: one download at a time, the others wait their turn. */
    var downloadQueueMode: Boolean
        get() = persisted.downloadQueueMode
        set(value) {
            updatePersisted { it.copy(downloadQueueMode = value) }
            launchDownloadWork { pumpDownloads() }
        }

    val downloadJobs = java.util.concurrent.ConcurrentHashMap<String, kotlinx.coroutines.Job>()
    val downloadRates = java.util.concurrent.ConcurrentHashMap<String, DownloadRateTracker>()
    internal val downloadPumpLock = kotlinx.coroutines.sync.Mutex()
    val downloadsRunningCount: Int get() = downloads.count { it.state == "downloading" }

    var showDownloadAddress by mutableStateOf(false)
        private set

    fun showDownloadAddressCard(show: Boolean) { showDownloadAddress = show }

    fun downloadFor(id: String): DownloadItem? = downloads.firstOrNull { it.id == id }

    /** A finished row whose saved copy is on disk. */
    fun isDownloaded(id: String): Boolean = downloadFor(id)?.let { it.done && downloadCopyPresent(it) } == true

    fun updateDownload(id: String, change: (DownloadItem) -> DownloadItem) {
        liveDownloads = downloads.map { if (it.id == id) change(it) else it }
    }

    fun persistDownloads() = updatePersisted { it.copy(downloads = downloads) }

    fun noteDownloadProgress(id: String, done: Long, total: Long) {
        val rate = downloadRates[id]?.sample(done) ?: 0L
        updateDownload(id) {
            val size = if (total > 0L) total else it.totalBytes
            it.copy(downloadedBytes = done, totalBytes = size, speedBytesPerSec = rate, etaSeconds = downloadEtaSeconds(size - done, rate))
        }
    }

    /** Starts the job for a queued [row]; called by [pumpDownloads] under its lock. */
    internal fun beginDownloadNow(row: DownloadItem) = withDownloadsLock {
        updateDownload(row.id) { it.copy(state = "downloading") }
        downloadRates[row.id] = DownloadRateTracker()
        val job = launchDownloadWork(lazy = true) { beginDownloadNowJob(row) }
        downloadJobs[row.id] = job
        job.start()
    }

    fun startDownload(t: com.example.valvirix.domain.Title): DownloadStart {
        if (!downloadsSupported() || !canFileDownloadUnder(t)) return DownloadStart.UNSUPPORTED
        val started = when (val plan = planDownloadStart(downloadFor(t.id), t.streamUrl, downloadFreeBytes(), ::downloadCopyPresentPlan)) {
            is DownloadPlan.Refuse -> return plan.result
            DownloadPlan.Resume -> {
                updateDownload(t.id) { it.copy(state = "queued") }
                DownloadStart.RESUMED
            }
            is DownloadPlan.Fresh -> {
                val path = downloadCanonicalPath(t.id) ?: return DownloadStart.UNSUPPORTED
                deleteDownloadFiles(path)
                val row = DownloadItem(
                    id = t.id, title = t.title, posterUrl = t.posterUrl, url = plan.source, path = path,
                    state = "queued", subtitle = downloadSubtitleFor(t),
                )
                liveDownloads = downloads.filter { it.id != t.id } + row
                if (downloadQueueMode && downloadsRunningCount > 0) DownloadStart.QUEUED else DownloadStart.STARTED
            }
        }
        persistDownloads()
        launchDownloadWork { pumpDownloads() }
        return started
    }

    /** Retry of a failed row: the stored link is swapped for the title's fresh one when they name the same file. */
    fun retryDownload(t: com.example.valvirix.domain.Title): DownloadStart {
        val fresh = t.streamUrl
        if (fresh != null) {
            updateDownload(t.id) { if (downloadLinkRefreshable(it.url, fresh)) it.copy(url = fresh) else it }
        }
        return startDownload(t)
    }

    private fun deleteDownloadFiles(path: String) = withDownloadsLock {
        listOf("", ".k", ".p", ".p.tmp").forEach { downloadFileDelete(path + it) }
    }

    private fun cancelDownloadJob(id: String): kotlinx.coroutines.Job? {
        platformCancelBackgroundDownload(id)
        downloadRates.remove(id)
        return downloadJobs.remove(id)?.apply { cancel() }
    }

    /** Removes the row and its files, once a running download has stopped writing. */
    fun deleteDownload(id: String) {
        val row = downloadFor(id) ?: return
        val job = cancelDownloadJob(id)
        liveDownloads = downloads.filter { it.id != id }
        persistDownloads()
        launchDownloadWork {
            job?.join()
            deleteDownloadFiles(downloadCanonicalPath(id) ?: row.path)
            pumpDownloads()
        }
    }

    fun deleteAllDownloads(): DownloadPurgeResult {
        val jobs = downloads.mapNotNull { cancelDownloadJob(it.id) }
        liveDownloads = emptyList()
        persistDownloads()
        val purged = withDownloadsLock { downloadPurgeAll() }
        // A cancelled job may still bank its last bytes: sweep again once it has stopped.
        if (jobs.isNotEmpty()) launchDownloadWork { jobs.forEach { it.join() }; withDownloadsLock { downloadPurgeAll() } }
        return purged
    }
    // endregion

    // region guide, reminders
    /** Words that make a coming programme a reminder; saved. */
    val reminderKeywords: List<String> get() = persisted.reminderKeywords

    /** Adds [keyword] unless it is blank or already there (ignoring case and accents). */
    fun addReminderKeyword(keyword: String) {
        val next = withReminderKeyword(reminderKeywords, keyword) ?: return
        updatePersisted { it.copy(reminderKeywords = next) }
    }

    fun removeReminderKeyword(keyword: String) =
        updatePersisted { st -> st.copy(reminderKeywords = st.reminderKeywords - keyword) }

    /** Minutes before the start that a reminder fires. */
    val reminderLeadMinutes: Int get() = persisted.reminderLeadMinutes

    fun setReminderLead(minutes: Int) = updatePersisted { it.copy(reminderLeadMinutes = minutes) }

    /** The coming programmes that match a keyword, as last scanned. */
    val scheduledReminders: List<ScheduledReminder> get() = persisted.scheduledReminders

    /** True while [refreshRemindersNow] reads the guide. */
    var remindersScanning by mutableStateOf(false)
        private set

    /** Reminders read the signed-in provider's guide. */
    val remindersSupported: Boolean get() = isSignedIn()

    /** Scans the guide of every channel for the keywords and keeps the matches (alarms armed). */
    suspend fun refreshRemindersNow() {
        remindersScanning = true
        try {
            val keywords = reminderKeywords
            // A guide that can't be read (offline, unreachable) keeps the reminders of the keywords still listed.
            val channels = if (keywords.isEmpty()) emptyList()
            else runCatching { repository.channels(ALL_CHANNELS) }.getOrNull()?.takeIf { it.isNotEmpty() }
            val wanted = if (channels == null) scheduledReminders.partition { it.keyword in keywords }
                .also { (_, gone) -> gone.forEach { cancelReminderAlarm(it.id) } }.first
            else refreshReminders(repository, channels, keywords, reminderLeadMinutes, scheduledReminders)
            updatePersisted { it.copy(scheduledReminders = wanted) }
        } finally {
            remindersScanning = false
        }
    }

    private const val ALL_CHANNELS = "All Channels"
    // endregion

    // region settings, parental, language
    /** The text of [key] in the chosen language, or [default] when the catalog has none for it. */
    fun trOrDefault(key: String, default: String): String =
        com.example.valvirix.i18n.translate(com.example.valvirix.i18n.Language.fromCode(languageCode), key)
            .let { if (it == key) default else it }

    /** Palette index ([Tokens.applyTheme]); saved. A chosen accent stays over the palette's own. */
    var themeIndex: Int
        get() = persisted.themeIndex
        set(value) {
            updatePersisted { it.copy(themeIndex = value) }
            applyLook()
        }

    /** Index of the chosen accent swatch, or [ACCENT_AUTO_INDEX] when the palette's accent is used. */
    val accentIndex: Int get() = persisted.accentIndex

    /** Chooses accent [index] with colour [argb]; [ACCENT_AUTO_INDEX] goes back to the palette's. */
    fun chooseAccent(index: Int, argb: Long) {
        updatePersisted { it.copy(accentIndex = index, accentColor = argb, accentChosen = index != ACCENT_AUTO_INDEX) }
        applyLook()
    }

    /** Pushes the saved palette and accent into [Tokens]. */
    private fun applyLook() {
        if (!persisted.accentChosen) Tokens.applyAccent(0xFFC6FF3DL)
        Tokens.applyTheme(persisted.themeIndex)
        if (persisted.accentChosen) Tokens.applyAccent(persisted.accentColor)
    }

    init { applyLook() }

    /** Text-size tier: the UI scales to (70 + index × 10) %. */
    var textSizeIndex: Int
        get() = persisted.textSizeIndex
        set(value) = updatePersisted { it.copy(textSizeIndex = value) }

    /** UI language code; "" follows the system. */
    var languageCode: String
        get() = persisted.languageCode
        set(value) = updatePersisted { it.copy(languageCode = value) }

    val hasParentalPin: Boolean get() = persisted.parentalPinHash != null

    fun setParentalPin(pin: String) = updatePersisted { it.copy(parentalPinHash = pinHash(pin)) }

    /** True when [pin] is the parental PIN; false when none is set. */
    fun verifyPin(pin: String): Boolean = persisted.parentalPinHash?.let { it == pinHash(pin) } == true

    fun removeParentalPin() = updatePersisted { it.copy(parentalPinHash = null) }

    private fun pinHash(pin: String): String =
        MessageDigest.getInstance("SHA-256").digest(pin.toByteArray()).joinToString("") { "%02x".format(it) }

    /** True once this device's 18+ categories were revealed by the age check. */
    val adultRevealed: Boolean get() = persisted.adultRevealed

    fun revealAdultContent(reveal: Boolean) = updatePersisted { it.copy(adultRevealed = reveal) }

    /** The provider's account details from the last sign-in (expiry, connections); null for M3U. */
    var accountInfo by mutableStateOf<UserInfo?>(null)

    /** Master switch for in-app and system notifications. */
    var notificationsEnabled: Boolean
        get() = persisted.notificationsEnabled
        set(value) = updatePersisted { it.copy(notificationsEnabled = value) }
    // endregion

    // region device playlists, sync, favourites sharing
    val playlistsClient = PlaylistsClient()
    private val syncClient = SyncClient()
    private val favShareClient = FavShareClient()
    private val syncScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The playlists the worker keeps for this device. */
    var devicePlaylists by mutableStateOf<List<DevicePlaylist>>(emptyList())
        private set

    suspend fun refreshDevicePlaylists() {
        devicePlaylists = playlistsClient.fetchDevicePlaylists(deviceId, uploadCode)
    }

    /** This device's upload code: it authorises adding, removing and sending playlists, and sync. */
    val uploadCode: String get() = persisted.uploadCode
    var uploadCodeState by mutableStateOf(DeviceCodeState.UNKNOWN)
        private set
    private var codeChecking by mutableStateOf(false)
    val uploadCodeChecking: Boolean get() = codeChecking
    val uploadCodeEverConfirmed: Boolean get() = persisted.uploadCodeConfirmed

    fun setUploadCodeChecking(checking: Boolean) { codeChecking = checking }

    /**
     * Makes sure this device has an upload code the worker accepts: claims one when there is none,
     * registers it, and reads the worker's code back when it refuses ours.
     */
    suspend fun settleUploadCode() {
        if (uploadCode.isBlank()) playlistsClient.claimUploadCode(deviceId, persisted.licenseKey)?.let { adoptUploadCode(it) }
        if (uploadCode.isBlank()) return
        uploadCodeState = when (playlistsClient.registerDevice(deviceId, uploadCode)) {
            DeviceRegisterOutcome.REGISTERED -> DeviceCodeState.VERIFIED.also { adoptUploadCode(uploadCode) }
            DeviceRegisterOutcome.UNREACHABLE -> DeviceCodeState.UNKNOWN
            DeviceRegisterOutcome.REFUSED -> playlistsClient.claimUploadCode(deviceId, persisted.licenseKey)
                ?.let { adoptUploadCode(it); DeviceCodeState.VERIFIED } ?: DeviceCodeState.REFUSED
        }
    }

    /** The upload code of another device (for sending it a playlist); null when the worker has none. */
    suspend fun claimUploadCodeFor(targetDeviceId: String): String? = playlistsClient.claimUploadCode(targetDeviceId)

    fun adoptUploadCode(code: String) {
        updatePersisted { it.copy(uploadCode = code, uploadCodeConfirmed = true) }
        uploadCodeState = DeviceCodeState.VERIFIED
    }

    var uploadCodeRotating by mutableStateOf(false)
    var uploadCodeRotateMessage by mutableStateOf<String?>(null)

    var copyToDeviceLoading by mutableStateOf(false)
        private set
    var copyToDeviceStatus by mutableStateOf<String?>(null)
        private set

    /** Sends playlist [playlistId] to [targetDevice] (its id or short id) authorised by [targetCode]. */
    suspend fun copyPlaylistToAnotherDevice(playlistId: String, targetDevice: String, targetCode: String) {
        copyToDeviceLoading = true
        val ok = playlistsClient.copyPlaylist(deviceId, uploadCode, playlistId, targetDevice, targetCode.trim())
        copyToDeviceStatus = if (ok) trOrDefault("dp_sent", "Sent to the other device.")
        else trOrDefault("dp_send_failed", "Couldn't send: check the device ID and its upload code.")
        copyToDeviceLoading = false
    }

    fun clearCopyToDeviceStatus() { copyToDeviceStatus = null }

    /** A device to send to, read from a pairing payload; [uploadCode] null when it carries none. */
    data class PairingTarget(val deviceId: String, val uploadCode: String?)

    /** Reads a pairing payload (`…d=<device id>&c=<upload code>`, as the pairing QR holds). */
    fun parsePairingPayload(raw: String): PairingTarget? {
        val fields = try {
            raw.trim().substringAfter('?').split('&')
                .mapNotNull { kv -> kv.split('=', limit = 2).takeIf { it.size == 2 }?.let { it[0] to java.net.URLDecoder.decode(it[1], "UTF-8") } }
                .toMap()
        } catch (e: IllegalArgumentException) {
            return null
        }
        val device = fields["d"]?.takeIf { it.isNotBlank() } ?: return null
        return PairingTarget(device, fields["c"]?.takeIf { it.isNotBlank() })
    }

    /** The running registration ([ensureDeviceRegistered]) started by [startSync]. */
    var deviceRegistrationJob: Job? = null

    /** The user's answer to the sync prompt: null not asked, true allowed, false declined. */
    var accountSyncConsent: Boolean?
        get() = persisted.accountSyncConsent
        set(value) {
            updatePersisted { it.copy(accountSyncConsent = value) }
            if (value == true) syncScope.launch { pullAndMergeSync(); pushSync() }
        }
    private var syncConsentSnoozed by mutableStateOf(false)
    val syncConsentPromptDue: Boolean
        get() = accountSyncPromptWanted(accountSyncConsent, syncConsentSnoozed, false, isSignedIn(), demoSession)

    fun snoozeSyncConsent() { syncConsentSnoozed = true }

    /** The signed-in source the account sync works on ("xtream_…", "m3u_…"), null when none. */
    var syncSource: String? = null
        private set
    private var syncSourceCanon: String? = null
    /** The upload code the last pull was made with. */
    var syncUploadCode: String? = null
    private var syncPushJob: Job? = null
    private var pendingShareAck: String? = null

    /** Starts sync for a signed-in [source]: registers the device, then pulls once. */
    fun startSync(source: String, sourceCanon: String? = null) {
        syncSource = source
        syncSourceCanon = sourceCanon
        syncUploadCode = null
        setUploadCodeChecking(true)
        deviceRegistrationJob = syncScope.launch { ensureDeviceRegistered() }
    }

    /** Pulls the account's data for the source and merges progress and favourites into this device's. */
    suspend fun pullAndMergeSync() {
        val source = syncSource ?: return
        if (accountSyncConsent != true) return
        val pull = syncClient.syncGet(deviceId, source, uploadCode, syncSourceCanon)
        if (!pull.ok) return
        pull.data?.let { d ->
            val now = nowEpochSeconds()
            val p = persisted
            val progress = mergeRemoteProgress(p.watchEntries, p.removedProgress, d.progress, d.progressRemovals, now, ::watchEntryFromWire)
            val favs = mergeRemoteFavorites(p.favoriteTitleIds, p.favChangedAt, d.favorites.map { "movie_$it" },
                wireRemovals(d.favoriteRemovals) { "movie_$it" }, d.updatedAt)
            updatePersisted {
                it.copy(watchEntries = progress.entries, removedProgress = progress.removed,
                    favoriteTitleIds = favs.favorites, favChangedAt = pruneFavChangedAt(favs.changedAt, favs.favorites, now))
            }
        }
        pull.pendingShare?.code?.takeIf { it.isNotBlank() && it != pendingShareAck }?.let { code ->
            if (applyFavoritesImport(code, assumeCloudFlow = true).ok) pendingShareAck = code
        }
        pushSyncSoon()
    }

    /** Pushes this device's changes once they have rested [SYNC_PUSH_DEBOUNCE_MS], when sync is allowed. */
    private fun pushSyncSoon() {
        if (accountSyncConsent != true) return
        syncPushJob?.cancel()
        syncPushJob = syncScope.launch { schedulePush() }
    }

    /** Pushes now what a scheduled push would have sent. */
    fun flushPendingSync() {
        if (syncPushJob?.isActive != true) return
        syncPushJob?.cancel()
        syncScope.launch { pushSync() }
    }

    /** Puts this device's progress and favourites for the source, when the user allowed sync. */
    suspend fun pushSync() {
        val source = syncSource ?: return
        if (!shouldPushSync(source, uploadCodeState, demoSession, accountSyncConsent)) return
        val p = persisted
        val movieId = { id: String -> id.removePrefix("movie_").takeIf { id.startsWith("movie_") }?.toIntOrNull() }
        val data = SyncData(
            favorites = p.favoriteTitleIds.mapNotNull(movieId).map { it.toLong() },
            favoriteRemovals = favTombstones(p.favChangedAt, p.favoriteTitleIds, movieId),
            progress = p.watchEntries.mapNotNull(::wireProgressFrom),
            progressRemovals = p.removedProgress.map { (k, at) -> WireProgressRemoval(k, at) },
            updatedAt = nowEpochSeconds(),
        )
        if (syncClient.syncPut(deviceId, source, data, uploadCode, syncSourceCanon, pendingShareAck)) pendingShareAck = null
    }

    /** Shares the favourites' names under a new code. */
    suspend fun shareFavorites(): FavShareCreated {
        val p = persisted
        fun names(ids: Collection<String>) = ids.mapNotNull { p.favNames[it] }
        return favShareClient.create(deviceId, uploadCode, FavShareNames(
            live = names(p.favoriteChannelIds),
            movies = names(p.favoriteTitleIds.filter { it.startsWith("movie_") }),
            series = names(p.favoriteTitleIds.filter { it.startsWith("series_") }),
        ))
    }

    /** What importing a favourites code did: how many were added, already there, and not found here. */
    data class FavImportSummary(
        val ok: Boolean,
        val added: Int = 0,
        val already: Int = 0,
        val missing: List<String> = emptyList(),
        val message: String = "",
    )

    suspend fun importFavorites(code: String): FavImportSummary = applyFavoritesImport(code, assumeCloudFlow = false)

    /**
     * Fetches the names shared under [code] and adds the channels and titles of this catalogue that
     * match them to the favourites. [assumeCloudFlow]: the code came with the account's sync.
     */
    suspend fun applyFavoritesImport(code: String, assumeCloudFlow: Boolean): FavImportSummary {
        val got = favShareClient.get(code.trim().uppercase())
        val names = got.names
        if (!got.ok || names == null) return FavImportSummary(false, message = got.message)
        val repo = repository
        val channels = runCatching { repo.liveCategories().flatMap { repo.channels(it.label) }.distinctBy { it.id } }.getOrDefault(emptyList())
        val movies = runCatching { repo.movies(null) }.getOrDefault(emptyList())
        val series = runCatching { repo.series(null) }.getOrDefault(emptyList())
        val ch = matchFavoriteNames(names.live, channels) { it.name }
        val mv = matchFavoriteNames(names.movies, movies) { it.title }
        val se = matchFavoriteNames(names.series, series) { it.title }
        val titleIds = persisted.favoriteTitleIds.toMutableSet()
        val channelIds = persisted.favoriteChannelIds.toMutableSet()
        val t = mergeFavoriteIds(titleIds, (mv.matched + se.matched).map { it.id })
        val c = mergeFavoriteIds(channelIds, ch.matched.map { it.id })
        val now = nowEpochSeconds()
        val added = (mv.matched + se.matched).map { it.id to it.title } + ch.matched.map { it.id to it.name }
        updatePersisted {
            it.copy(favoriteTitleIds = titleIds, favoriteChannelIds = channelIds,
                favNames = it.favNames + added, favChangedAt = it.favChangedAt + added.map { (id, _) -> id to now })
        }
        if (assumeCloudFlow || accountSyncConsent == true) syncPushJob = syncScope.launch { schedulePush() }
        return FavImportSummary(true, t.added + c.added, t.already + c.already, ch.missing + mv.missing + se.missing)
    }
    // endregion

    // region notifications, what's new, onboarding
    /** True until the onboarding cards have been shown once. */
    val onboardingDue: Boolean get() = !persisted.onboardingSeen

    fun finishOnboarding() = updatePersisted { it.copy(onboardingSeen = true) }

    /** The inbox, newest first. */
    val notifications: List<AppNotification> get() = persisted.notifications
    val unreadNotificationCount: Int get() = notifications.count { !it.read }

    fun markNotificationsRead() = updatePersisted { s -> s.copy(notifications = s.notifications.map { it.copy(read = true) }) }

    fun dismissNotification(id: String) = updatePersisted { s -> s.copy(notifications = s.notifications.filter { it.id != id }) }

    fun clearNotifications() = updatePersisted { it.copy(notifications = emptyList()) }

    /** Adds [n] to the top of the inbox (replacing a notice with its id), within the caps. */
    fun pushNotice(n: AppNotification) =
        updatePersisted { s -> s.copy(notifications = capNotices(listOf(n) + s.notifications.filter { it.id != n.id })) }

    /** Titles added in the last seven days, newest first. */
    suspend fun whatsNewCatalog(): List<Title> = com.example.valvirix.data.whatsNewCatalog()

    /** Newest addedAt that a What's New notice was raised for; null before the first scan. */
    var whatsNewNotifiedAt: Long?
        get() = persisted.whatsNewNotifiedAt
        set(value) = updatePersisted { it.copy(whatsNewNotifiedAt = value) }

    /** Remembers the titles seen in the catalogue and raises a notice for newly added ones. */
    suspend fun scanForNewContent(all: List<Title>) {
        val ids = all.map { it.id }
        if (!persisted.seenTitleIds.containsAll(ids)) updatePersisted { it.copy(seenTitleIds = it.seenTitleIds + ids) }
        checkWhatsNew()
    }
    // endregion
}

/*
 * Hosts the app's root UI: the login and activation gate, a boot splash, a window-capture flag
 * helper and the main shell that draws whichever screen a navigator currently holds. MainApp reads
 * nav.current, runs startup work such as onboarding, the chosen start screen, deep-link routing
 * and background sync, then picks a single stream URL for the shared player from the full player,
 * the mini player or the docked Live preview. Screen content goes through mainAppScreenContent,
 * which either shows the kids PIN gate or animates ContentArea inside ShellContentPane.
 * Cross-screen state lives in Session and PlayerHub. Effects publish the navigator, content
 * transition and player engine to ShellOnScreen and PlayerHub while composed and clear them on
 * dispose. Other code can request routing by writing Session.pendingDeepLinkTitleId, which MainApp
 * consumes and then clears.
 */
package com.example.valvirix

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import com.example.valvirix.data.Session
import com.example.valvirix.platform.SystemBackHandler
import com.example.valvirix.ui.components.BackToCloseScaffold
import com.example.valvirix.ui.nav.Screen
import com.example.valvirix.ui.screens.ActivationScreen
import com.example.valvirix.ui.screens.LoginScreen
import com.example.valvirix.ui.theme.StreameoTheme

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.example.valvirix.data.FollowTokens
import com.example.valvirix.data.Log
import com.example.valvirix.data.StartScreen
import com.example.valvirix.data.license.StoreBuild
import com.example.valvirix.player.LocalDockedPlayer
import com.example.valvirix.player.LocalSharedPlayer
import com.example.valvirix.player.PlayerHub
import com.example.valvirix.player.PlayerPip
import com.example.valvirix.player.PlayerSurface
import com.example.valvirix.player.isInPictureInPicture
import com.example.valvirix.player.rememberPlayer
import com.example.valvirix.ui.LocalIsTv
import com.example.valvirix.ui.LocalOverscanApplied
import com.example.valvirix.ui.isStandingNoticeRoute
import com.example.valvirix.ui.openStandingNotice
import com.example.valvirix.ui.overscanPadding
import com.example.valvirix.ui.components.AccountSyncConsentDialog
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.HomeStyleDialog
import com.example.valvirix.ui.components.MiniPlayerOverlay
import com.example.valvirix.ui.components.TopBar
import com.example.valvirix.ui.components.contentFocusAnchor
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.nav.backLeadsHome
import com.example.valvirix.ui.nav.channelTitle
import com.example.valvirix.ui.nav.isTab
import com.example.valvirix.ui.nav.rememberNavigator
import com.example.valvirix.ui.screens.DownloadAddressOverlay
import com.example.valvirix.ui.screens.homeCardTitle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.AppIconTile
import com.example.valvirix.ui.components.AppLoading
import com.example.valvirix.ui.components.ProPill
import com.example.valvirix.ui.components.entrance
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title
import com.example.valvirix.player.PipEligibility
import com.example.valvirix.player.Player
import com.example.valvirix.player.updatePipActions
import com.example.valvirix.ui.nav.Navigator
import com.example.valvirix.ui.screens.BrowseScreen
import com.example.valvirix.ui.screens.ClassicHomeScreen
import com.example.valvirix.ui.screens.DetailScreen
import com.example.valvirix.ui.screens.DevicePlaylistsScreen
import com.example.valvirix.ui.screens.DownloadsScreen
import com.example.valvirix.ui.screens.FavoritesScreen
import com.example.valvirix.ui.screens.FollowingScreen
import com.example.valvirix.ui.screens.GuideScreen
import com.example.valvirix.ui.screens.HiddenScreen
import com.example.valvirix.ui.screens.HomeContentScreen
import com.example.valvirix.ui.screens.HomeScreen
import com.example.valvirix.ui.screens.HomeSectionsScreen
import com.example.valvirix.ui.screens.KidsScreen
import com.example.valvirix.ui.screens.LanguageScreen
import com.example.valvirix.ui.screens.MultiviewScreen
import com.example.valvirix.ui.screens.NotificationsScreen
import com.example.valvirix.ui.screens.OnboardingScreen
import com.example.valvirix.ui.screens.ParentalScreen
import com.example.valvirix.ui.screens.PlayerScreen
import com.example.valvirix.ui.screens.ProfilesScreen
import com.example.valvirix.ui.screens.RemindersScreen
import com.example.valvirix.ui.screens.SearchScreen
import com.example.valvirix.ui.screens.SettingsScreen
import com.example.valvirix.ui.screens.SpeedTestScreen
import com.example.valvirix.ui.screens.VodBrowseScreen
import com.example.valvirix.ui.screens.WhatsNewScreen
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.focus.focusRequester
import com.example.valvirix.data.HomeStyle
import com.example.valvirix.ui.components.PinPad
import com.example.valvirix.ui.nav.screenRouteKey
import androidx.compose.foundation.layout.BoxScope
import com.example.valvirix.data.pullAndMergeSyncQuietly
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import com.example.valvirix.ui.screens.trOr

@Composable
fun StreameoApp() {
    StreameoTheme {
        ComposableSingletonsStreameoAppKt.appRootContent()
    }
}

@Composable
internal fun AuthGate() {
    // Activation is shown in place of the login screen, not pushed onto the back stack.
    var onActivation by remember { mutableStateOf(false) }
    // While Activation is open, the system back gesture closes it instead of leaving.
    SystemBackHandler(enabled = onActivation) { onActivation = false }
    // Both Activation callbacks simply return to the login screen, so finishing activation and
    // choosing login look the same from here.
    if (onActivation) {
        ActivationScreen(
            onContinue = { onActivation = false },
            onLogin = { onActivation = false },
        )
    } else {
        BackToCloseScaffold {
            LoginScreen(
                onShowActivation = { onActivation = true },
            )
        }
    }
}

// Crossfade duration, in milliseconds, used by the Classic screen transitions.
private const val CLASSIC_FADE_MS = 360L

/**
 * Keeps the window's secure flag in step with [captureAllowed].
 *
 * The flag is set through [setSecure] on the first composition and whenever capture isn't allowed.
 * Once capture is allowed, the flag is cleared after two frames have passed and [stillAllowed]
 * confirms it; until then the check repeats every two frames.
 */
@Composable
fun ApplyCaptureFlag(captureAllowed: Boolean, stillAllowed: () -> Boolean, setSecure: (Boolean) -> Unit) {
    // Last value handed to setSecure; null until the first apply.
    val applied = remember { arrayOf<Boolean?>(null) }
    // rememberUpdatedState lets the frame loop below call the newest lambdas without restarting
    // whenever the caller passes new ones.
    val liveAnswer by rememberUpdatedState(stillAllowed)
    val apply by rememberUpdatedState(setSecure)
    SideEffect {
        // True on the first composition (nothing applied yet) or when capture is refused, but
        // never when the flag is already set. For example, applied=false with captureAllowed=false
        // sets it; applied=true is left alone, so setSecure(true) is not called twice in a row.
        if ((!captureAllowed || applied[0] == null) && applied[0] != true) {
            applied[0] = true
            apply(true)
        }
    }
    // Keyed on captureAllowed: a switch back to false cancels a pending loop, and the SideEffect
    // above sets the flag again.
    LaunchedEffect(captureAllowed) {
        if (!captureAllowed) return@LaunchedEffect
        while (true) {
            // Waiting two frames gives the window time to settle before the live answer is
            // trusted. A false answer makes the loop wait two more frames and ask again.
            withFrameNanos { }
            withFrameNanos { }
            if (liveAnswer()) {
                // The flag is cleared only if this helper set it, so setSecure(false) is never
                // sent before a matching setSecure(true).
                if (applied[0] == true) {
                    applied[0] = false
                    apply(false)
                }
                return@LaunchedEffect
            }
        }
    }
}

/**
 * The consent prompt is held back during full-screen playback, behind a locked kids mode and on
 * the login and activation screens. It shows elsewhere only while Session reports it due.
 */
internal fun syncConsentDialogShowing(s: Screen): Boolean {
    val fullActive = s is Screen.Player ||
        s is Screen.PlayChannel
    val kidsLockedNow = Session.kidsMode && !Session.kidsUnlocked
    return Session.syncConsentPromptDue &&
        !fullActive &&
        !kidsLockedNow &&
        s != Screen.Login &&
        s != Screen.Activation
}

@Composable
internal fun MainApp(shell: ShellOnScreen) {
    val nav = rememberNavigator()
    // A remote is assumed when the composition local says TV or the platform reports a television;
    // either is enough.
    val onRemote = LocalIsTv.current || platformIsTelevision
    // Counts taps on Classic Home tiles (ContentArea increments it). The effect below is keyed on
    // it, so each tap restarts the focus hand-off.
    val classicTileOpensState = remember { mutableIntStateOf(0) }
    val classicTileOpens by classicTileOpensState

    // After a classic tile opens on a remote, hand focus back to the content anchor once it
    // can take it (retried for up to 30 frames).
    LaunchedEffect(classicTileOpens) {
        // The value 0 is the untouched start, so nothing runs on first composition. Touch and
        // mouse platforms skip the hand-off as well.
        if (classicTileOpens == 0 || !onRemote) return@LaunchedEffect
        // Waits 360 ms, the same length as CLASSIC_FADE_MS, so the new screen has finished
        // appearing before focus is requested.
        delay(360)
        var frame = 0
        while (frame < 30) {
            withFrameNanos { }
            // A request that throws, for example before the anchor is attached, counts as a failed
            // attempt instead of ending the effect. Success breaks out; after 30 failed frames the
            // effect gives up silently.
            if (runCatching { contentFocusAnchor.requestFocus() }.getOrDefault(false)) break
            frame++
        }
    }

    // Re-run when either the shell or the navigator instance changes; the previous registration's
    // onDispose clears shell.nav first.
    DisposableEffect(shell, nav) { shellEffect(shell, nav, this) }

    val uriHandler = LocalUriHandler.current

    // Start screen chosen in settings (kids mode always starts on Home).
    LaunchedEffect(Unit) {
        // The onboarding cards show on the first start only.
        if (Session.onboardingDue) {
            // The onboarding flag is cleared before the screen is pushed, and the start-screen
            // choice is skipped for this launch.
            Session.finishOnboarding()
            nav.push(Screen.Onboarding)
            return@LaunchedEffect
        }
        // Kids mode ignores the start-screen setting and stays on Home.
        if (Session.kidsMode) return@LaunchedEffect
        when (Session.startScreen) {
            // If no visible last channel exists, nothing is pushed and Home stays on screen.
            StartScreen.LastChannel -> Session.visibleLastLiveChannel?.let {
                Session.recordLastChannel(it)
                nav.push(Screen.PlayChannel(it))
            }
            StartScreen.LiveTv -> {
                // Clearing the pending category makes the Live tab open without preselecting a
                // category from an earlier request.
                Session.pendingCategoryOpen = null
                nav.selectTab(Screen.Live)
            }
            StartScreen.Home -> Unit
        }
    }

    // Deep links: fixed routes, standing notices, outbound links, followed categories,
    // reminder channels ("ch:<id>") and finally title ids.
    LaunchedEffect(Session.pendingDeepLinkTitleId) {
        // The when below is checked in order, so the fixed names "downloads" and "whatsnew" win
        // over every pattern. An "http…" route opens externally only when StoreBuild.linksOut is
        // set; otherwise it falls through to the later checks.
        val route = Session.pendingDeepLinkTitleId ?: return@LaunchedEffect
        // Cleared after routing so a route is handled once; the null write re-runs this effect,
        // which then returns early.
        when {
            route == "downloads" -> nav.push(Screen.Downloads)
            route == "whatsnew" -> nav.push(Screen.WhatsNew)
            isStandingNoticeRoute(route) -> openStandingNotice(route, uriHandler)
            StoreBuild.linksOut && route.startsWith("http", ignoreCase = true) ->
                runCatching { uriHandler.openUri(route) }
            // A follow token switches to Movies or Series with its label as the category to open,
            // and marks the follow as seen first.
            FollowTokens.labelOf(route) != null -> {
                Session.markFollowSeen(route)
                Session.pendingCategoryOpen = FollowTokens.labelOf(route)
                nav.selectTab(if (FollowTokens.isMovieCategory(route)) Screen.Movies else Screen.Series)
            }
            route.startsWith("ch:") -> {
                // For example "ch:42" gives "42", which is matched against the ids in the "All
                // Channels" list.
                val chId = route.removePrefix("ch:")
                val ch = try {
                    Session.repository.channels("All Channels").firstOrNull { it.id == chId }
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    Log.w("App", "resolve reminder channel failed", t)
                    null
                }
                // A channel that cannot be found, or whose lookup failed, opens the Guide instead
                // of doing nothing.
                if (ch != null) {
                    Session.recordLastChannel(ch)
                    nav.push(Screen.PlayChannel(ch))
                } else {
                    nav.push(Screen.Guide)
                }
            }
            else -> {
                // A stub title opens Detail. Without one, a home card built from watch history or
                // downloads plays directly. If neither exists, Notifications opens.
                val stub = Session.stubTitleForId(route)
                val card = if (stub == null) {
                    homeCardTitle(route, Session.watchEntries, Session.downloads, Session.kidsMode)
                } else {
                    null
                }
                nav.push(
                    when {
                        stub != null -> Screen.Detail(stub)
                        card != null -> Screen.Player(card)
                        else -> Screen.Notifications
                    }
                )
            }
        }
        Session.pendingDeepLinkTitleId = null
    }

    LaunchedEffect(Unit) {
        // The refresh is skipped when no reminder keywords exist, and any failure is ignored so
        // startup continues.
        if (Session.reminderKeywords.isNotEmpty()) {
            runCatching { Session.refreshRemindersNow() }
        }
    }

    LaunchedEffect(Unit) {
        // The background work runs on Dispatchers.Default, off the UI thread, and is cancelled
        // together with this effect when MainApp leaves composition.
        withContext(Dispatchers.Default) { startupBackgroundWork() }
    }

    // backLeadsHome decides whether back on this screen should fall through to the Home tab when
    // the stack is empty.
    val backToHome = backLeadsHome(nav.canGoBack, nav.current)
    // && binds tighter than ||, so the handler is enabled when the stack can pop, when back leads
    // Home, or when a mini player exists and picture-in-picture is supported.
    SystemBackHandler(nav.canGoBack || backToHome || Session.miniPlayer != null && PlayerPip.supported) {
        // Handled in priority order: pop the stack, else switch to Home, else send the mini player
        // into picture-in-picture.
        if (nav.back()) return@SystemBackHandler
        if (backToHome) {
            nav.selectTab(Screen.Home)
            return@SystemBackHandler
        }
        if (Session.miniPlayer != null && PlayerPip.supported) {
            PlayerPip.enter()
        }
    }

    val s = nav.current
    // Leaving the protected screens re-locks kids mode.
    LaunchedEffect(s) {
        // Every screen change re-checks the lock. Landing on any screen outside kidsProtected
        // re-locks kids mode, so the PIN is asked again next time.
        if (Session.kidsMode && !kidsProtected(s)) {
            Session.lockKids()
        }
    }

    val fullActive = s is Screen.Player || s is Screen.PlayChannel
    val mini = Session.miniPlayer
    val dockedLayout = true
    // Opening the same channel the Live tab is previewing keeps that URL, so the shared player
    // continues instead of loading a new stream.
    val dockHandOff = s is Screen.PlayChannel && s.channel.id == Session.dockedChannel?.id
    // The docked preview plays only when there is no mini player and either the Live tab is
    // showing or the hand-off above applies. For example, with a mini player active, dockUrl is
    // null even on Live.
    val dockUrl = if (mini == null && (!fullActive && s == Screen.Live || dockHandOff)) {
        Session.dockedChannel?.let { channelTitle(it).streamUrl }
    } else {
        null
    }
    // One player instance is shared by the full player, the mini player and the docked preview.
    val activeUrl = (if (fullActive) PlayerHub.fullUrl else null) ?: mini?.url ?: dockUrl
    // rememberPlayer is keyed by the URL, so changing the URL gives a player for the new stream. A
    // null URL means no player at all.
    val sharedPlayer = if (activeUrl != null) rememberPlayer(activeUrl, true) else null

    // With no player there is nothing to publish, so an empty onDispose keeps the effect's
    // contract.
    DisposableEffect(sharedPlayer) { sharedPlayer?.let { engineEffect(it, this) } ?: onDispose { } }

    LifecycleEventEffect(Lifecycle.Event.ON_STOP) {
        // On stop, playback pauses and pending sync is flushed. Each step's failure is ignored, so
        // one failure doesn't block the other.
        sharedPlayer?.let { runCatching { it.pause() } }
        runCatching { Session.flushPendingSync() }
    }

    // The docked preview doesn't count as active video here, so it never makes the app eligible
    // for picture-in-picture.
    val videoActive = sharedPlayer != null && (fullActive || mini != null)
    DisposableEffect(videoActive) { pipEffect(videoActive, this) }

    val inPip = isInPictureInPicture()
    // Immersive views draw edge to edge. Every other view gets safe-drawing and overscan padding,
    // and LocalOverscanApplied below tells screens which case applies.
    val immersive = fullActive || inPip

    Box(
        Modifier
            .fillMaxSize()
            .then(if (immersive) Modifier else Modifier.safeDrawingPadding().padding(overscanPadding()))
            .onKeyEvent { e ->
                val kidsGate = Session.kidsMode && !Session.kidsUnlocked && kidsProtected(s)
                // Escape goes back on desktop, except on tabs, in the player and behind the kids gate.
                if (platformIsDesktop &&
                    e.type == KeyEventType.KeyDown &&
                    e.key == Key.Escape &&
                    !fullActive &&
                    !s.isTab() &&
                    !kidsGate
                ) {
                    nav.back()
                    true
                } else {
                    false
                }
            }
    ) {
        CompositionLocalProvider(
            LocalSharedPlayer provides (if (fullActive) sharedPlayer else null),
            LocalDockedPlayer provides (if (!fullActive && mini == null && dockUrl != null) sharedPlayer else null),
            LocalOverscanApplied provides !immersive,
        ) {
            mainAppScreenContent(s, nav, shell, classicTileOpensState)
        }

        // In picture-in-picture with a mini player, the whole window becomes the video surface and
        // the chips, bars and dialogs below are not drawn.
        if (inPip && sharedPlayer != null && mini != null && !fullActive) {
            PlayerSurface(sharedPlayer, Modifier.fillMaxSize())
        } else {
            // The back chip is left off tabs, Settings, Detail and the listed management and
            // sign-in screens.
            val chipExcluded = s.isTab() || s == Screen.Settings || s is Screen.Detail ||
                s == Screen.Multiview || s == Screen.Parental || s == Screen.Profiles ||
                s == Screen.Onboarding || s == Screen.Login || s == Screen.Activation
            val kidsGateShowing = Session.kidsMode && !Session.kidsUnlocked && kidsProtected(s)

            // Desktop back chip in the top-left corner.
            if (platformIsDesktop && !immersive && !chipExcluded && !kidsGateShowing) {
                FocusSurface(
                    CircleShape,
                    Modifier
                        .align(Alignment.TopStart)
                        .padding(start = stagePad(), top = 12.dp)
                        .size(40.dp),
                    1.1f,
                    0.dp,
                    2.dp,
                    onClick = { nav.back() },
                ) {
                    BackChipIcon()
                }
            }

            // The Settings action checks nav.current so tapping it while on Settings doesn't push
            // a second copy.
            if (s.isTab() || s == Screen.Settings) {
                TopBar(
                    s,
                    { nav.selectTab(it) },
                    { nav.push(Screen.Search) },
                    { if (nav.current != Screen.Settings) nav.push(Screen.Settings) },
                    { nav.push(Screen.Notifications) },
                )
            }

            // The overlay is hidden when the mini player has its own window. Expanding it pushes a
            // Player with the mini's title, label, playlist and index, and closing it clears
            // Session.miniPlayer.
            if (sharedPlayer != null && mini != null && !fullActive && !inPip && !PlayerHub.miniInOwnWindow) {
                MiniPlayerOverlay(
                    mini,
                    sharedPlayer,
                    { nav.push(Screen.Player(mini.title, mini.label, mini.playlist, mini.playlistIndex)) },
                    { Session.miniPlayer = null },
                )
            }

            // The two prompts are chained with else, so at most one dialog shows and the
            // sync-consent prompt takes precedence.
            if (syncConsentDialogShowing(s)) {
                AccountSyncConsentDialog(
                    { Session.accountSyncConsent = true },
                    { Session.accountSyncConsent = false },
                    { Session.snoozeSyncConsent() },
                )
            } else if (Session.homeStylePromptDue(s == Screen.Home)) {
                HomeStyleDialog(
                    Session.homeStyle,
                    Session.startScreen,
                    { style, start -> Session.answerHomeStylePrompt(style, start) },
                    { Session.answerHomeStylePrompt(null, null) },
                )
            }

            if (Session.showDownloadAddress) {
                DownloadAddressOverlay { Session.showDownloadAddressCard(false) }
            }
        }
    }
}

/**
 * The shell's background work from startup: the account-sync pull once, and the follow checks,
 * which repeat every 30 minutes for as long as the shell is shown.
 */
private suspend fun startupBackgroundWork() = coroutineScope {
    // Launched as a child so the sync pull runs alongside the follow checks. coroutineScope
    // doesn't return until both finish or are cancelled.
    launch { Session.pullAndMergeSyncQuietly() }
    mainAppFollowsRefresh()
}

/** The desktop back chip's chevron plate. */
@Composable
private fun BoxScope.BackChipIcon() = ComposableSingletonsStreameoAppKt.backChipIcon(this, false)

/** Whether [s] is one of the screens protected in kids mode. */
private fun kidsProtected(s: Screen): Boolean =
    s == Screen.Settings ||
        s == Screen.Parental ||
        s == Screen.Hidden ||
        s == Screen.Kids ||
        s == Screen.HomeContent ||
        s == Screen.HomeSections ||
        s == Screen.Profiles

// Startup screen: lays out the app icon, the app name with its pill,
// a loading indicator and a connecting caption.
@Composable
internal fun BootSplash() {
    // The icon block, the loader and the caption pass entrance indices 0, 1 and 2 in that order.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Column(
                Modifier.entrance(),
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AppIconTile(112.dp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(Session.appDisplayName, color = Tokens.white, fontSize = 34.sp, fontWeight = FontWeight.ExtraBold)
                    ProPill()
                }
            }
            AppLoading(Modifier.entrance(1).padding(top = 26.dp), 46.dp)
            Text(tr("boot_connecting"), Modifier.entrance(2).padding(top = 16.dp), color = Tokens.text3, style = Type.caption)
        }
    }
}

// Small state accessors, disposal effects and navigation callbacks used by the main app shell.

private fun isActivated(onActivation: MutableState<Boolean>): Boolean = onActivation.value

private fun setActivated(onActivation: MutableState<Boolean>, z: Boolean) {
    onActivation.value = z
}

@Composable
private fun authGateContent(onActivation: MutableState<Boolean>) {
    LoginScreen(
        {}, { setActivated(onActivation, true) },
    )
}

private fun currentStillAllowed(liveAnswer: State<() -> Boolean>): () -> Boolean = liveAnswer.value

private fun currentSetSecure(secureSetter: State<(Boolean) -> Unit>): ( (Boolean) -> Unit)= secureSetter.value

private fun mainAppKidsError(state: MutableState<String?>): String? = state.value

private fun setKidsGateError(state: MutableState<String?>, s: String) {
    state.value = s
}

private fun classicTileOpens(state: MutableIntState): Int = state.intValue

private fun setClassicTileOpens(state: MutableIntState, i: Int) {
    state.intValue = i
}

/**
 * Gives the shell the current navigator while MainApp is composed and removes it on dispose, so
 * the shell never holds a navigator from a disposed composition.
 */
private fun shellEffect(shell: ShellOnScreen, nav: Navigator, scope: DisposableEffectScope): DisposableEffectResult {
    shell.nav = nav
    return scope.onDispose { shell.nav = null }
}

/**
 * Publishes the shared player as PlayerHub.engine for as long as that instance is composed. A new
 * URL disposes the old registration before the new one is set.
 */
private fun engineEffect(sharedPlayer: Player, scope: DisposableEffectScope): DisposableEffectResult {
    PlayerHub.engine = sharedPlayer
    return scope.onDispose { PlayerHub.engine = null }
}

/**
 * Picture-in-picture actions are refreshed both when the flag is set and after it is reset on
 * dispose, so they never reflect a stale value.
 */
private fun pipEffect(videoActive: Boolean, scope: DisposableEffectScope): DisposableEffectResult {
    PipEligibility.videoActive = videoActive
    updatePipActions()
    return scope.onDispose {
        PipEligibility.videoActive = false
        updatePipActions()
    }
}

/**
 * A successful unlock changes Session's kids state, and the gate gives way on recomposition. Only
 * a wrong PIN writes the error text.
 */
private fun mainAppPinEntered(wrongPin: String, kidsGateError: MutableState<String?>, pin: String) {
    if (!Session.unlockKids(pin))
        setKidsGateError(kidsGateError, wrongPin)
}

private fun playChannel5(nav: Navigator, it: Channel) {
    Session.recordLastChannel(it); nav.push(Screen.PlayChannel(it))
}

private fun openDetail10(nav: Navigator, it: Title) {
    nav.push(Screen.Detail(it))
}

private fun openPlayer11(nav: Navigator, it: Title) {
    nav.push(Screen.Player(it))
}

/**
 * The first item's id picks the tab: "live_7" gives Live, "series_12" gives Series, and anything
 * else, including an empty rail (id ""), gives Movies.
 */
private fun selectRailTab(nav: Navigator, rail: Rail) {
    val id = rail.items.firstOrNull()?.id.orEmpty()
    val tab = when {
        id.startsWith("live_") -> Screen.Live
        id.startsWith("series_") -> Screen.Series
        else -> Screen.Movies
    }
    // Live doesn't take a category, so only Movies and Series receive the rail title to open.
    Session.pendingCategoryOpen = if (tab != Screen.Live) rail.title else null
    nav.selectTab(tab)
}

private fun playChannel13(nav: Navigator, it: Channel) {
    Session.recordLastChannel(it); nav.push(Screen.PlayChannel(it))
}

private fun openDetail17(nav: Navigator, it: Title) {
    nav.push(Screen.Detail(it))
}

private fun openPlayer18(nav: Navigator, it: Title) {
    nav.push(Screen.Player(it))
}

private fun openDetail19(nav: Navigator, it: Title) {
    nav.push(Screen.Detail(it))
}

private fun openPlayer20(nav: Navigator, it: Title) {
    nav.push(Screen.Player(it))
}

private fun openDetail21(nav: Navigator, it: Title) {
    nav.push(Screen.Detail(it))
}

private fun playChannel22(nav: Navigator, it: Channel) {
    Session.recordLastChannel(it); nav.push(Screen.PlayChannel(it))
}

/**
 * The channel is recorded as the last one before the push, and the list travels with the screen so
 * zapping stays within it.
 */
private fun playChannelInList(nav: Navigator, c: Channel, list: List<Channel>) {
    Session.recordLastChannel(c); nav.push(Screen.PlayChannel(c, list))
}

private fun openPlayerLabeled25(nav: Navigator, title: Title, lbl: String?) {
    nav.push(Screen.Player(title, lbl))
}

private fun openDetail27(nav: Navigator, it: Title) {
    nav.push(Screen.Detail(it))
}

private fun playChannel28(nav: Navigator, it: Channel) {
    Session.recordLastChannel(it); nav.push(Screen.PlayChannel(it))
}

private fun playChannel47(nav: Navigator, it: Channel) {
    Session.recordLastChannel(it); nav.push(Screen.PlayChannel(it))
}

private fun openPlayerLabeled48(nav: Navigator, title: Title, lbl: String?) {
    nav.push(Screen.Player(title, lbl))
}

private fun openPlayer55(nav: Navigator, it: Title) {
    nav.push(Screen.Player(it))
}

/**
 * The follow is marked seen even if no stub title exists for the id, in which case nothing opens.
 */
private fun openSeriesFollow(nav: Navigator, id: String) {
    Session.markSeriesFollowSeen(id)
    Session.stubTitleForId(id)?.let { nav.push(Screen.Detail(it)) }
}

/**
 * Writing this value restarts MainApp's deep-link effect, which routes the string and then clears
 * it.
 */
private fun setDeepLinkTitle(route: String) {
    Session.pendingDeepLinkTitleId = route
}

private fun selectCategoryTab58(nav: Navigator, tab: Screen, label: String) {
    Session.pendingCategoryOpen = label; nav.selectTab(tab)
}

/**
 * An id without a stub title is ignored.
 */
private fun openStubDetail(nav: Navigator, id: String) {
    Session.stubTitleForId(id)?.let { t -> nav.push(Screen.Detail(t)) }
}

private fun openDetail60(nav: Navigator, it: Title) {
    nav.push(Screen.Detail(it))
}

private fun playChannel61(nav: Navigator, it: Channel) {
    Session.recordLastChannel(it); nav.push(Screen.PlayChannel(it))
}

private fun playChannelDirect67(nav: Navigator, c: Channel) {
    nav.push(Screen.PlayChannel(c))
}

private fun openDetail68(nav: Navigator, it: Title) {
    nav.push(Screen.Detail(it))
}

private fun openPlaylist70(nav: Navigator, t: Title, label: String?, playlist: List<Title>, idx: Int) {
    nav.push(Screen.Player(t, label, playlist, idx))
}

private fun openDetail71(nav: Navigator, it: Title) {
    nav.push(Screen.Detail(it))
}

private fun openPlaylistAutoplay73(nav: Navigator, t2: Title, playlist: List<Title>, idx: Int) {
    nav.push(Screen.Player(t2, null, playlist, idx, true))
}

// Draws the screen for the current navigation destination.
@Composable
private fun ContentArea(nav: Navigator, classicTileOpens: MutableIntState, s: Screen) {
    // Delegates to the shared MutableIntState, so tileOpens++ below restarts MainApp's focus
    // hand-off effect.
    var tileOpens by classicTileOpens
    when (s) {
        Screen.Home -> {
            // Honour the Home-layout setting.
            if (Session.homeStyle == com.example.valvirix.data.HomeStyle.Classic) {
                ClassicHomeScreen(
                    onLive = {
                        Session.pendingCategoryOpen = null
                        nav.selectTab(Screen.Live); tileOpens++
                    },
                    onMovies = {
                        Session.pendingCategoryOpen = null
                        nav.selectTab(Screen.Movies); tileOpens++
                    },
                    onSeries = {
                        Session.pendingCategoryOpen = null
                        nav.selectTab(Screen.Series); tileOpens++
                    },
                    onGuide = { nav.push(Screen.Guide) },
                    onFavorites = { nav.push(Screen.Favorites) },
                    onChannel = { c -> nav.push(Screen.PlayChannel(c)) },
                    onDownloads = { nav.push(Screen.Downloads) },
                    onSearch = { nav.push(Screen.Search) },
                    onSettings = { nav.push(Screen.Settings) },
                    onProfiles = { nav.push(Screen.Profiles) }
                )
            } else {
                // In the non-Classic layout, tiles open Detail, play buttons go straight to the
                // player, and "see all" actions clear any pending category before switching tabs.
                HomeScreen(
                    onOpen = { t -> nav.push(Screen.Detail(t)) },
                    // Play the title directly instead of opening Detail.
                    onPlay = { t -> nav.push(Screen.Player(t)) },
                    onSeeMore = { rail -> selectRailTab(nav, rail) },
                    onPlayChannel = { c ->
                        Session.zapList = listOf(c); Session.zapIndex = 0
                        nav.push(Screen.PlayChannel(c))
                    },
                    onSeeAllLive = {
                        Session.pendingCategoryOpen = null
                        nav.selectTab(Screen.Live)
                    },
                    onSeeAllMovies = {
                        Session.pendingCategoryOpen = null
                        nav.selectTab(Screen.Movies)
                    },
                    onSeeAllSeries = {
                        Session.pendingCategoryOpen = null
                        nav.selectTab(Screen.Series)
                    }
                )
            }
        }
        Screen.Movies -> {
            VodBrowseScreen(
                kind = com.example.valvirix.ui.screens.BrowseKind.MOVIES,
                onOpenMovie = { t -> nav.push(Screen.Detail(t)) },
                onPlayMovie = { t -> nav.push(Screen.Player(t)) }
            )
        }
        Screen.Series -> {
            VodBrowseScreen(
                kind = com.example.valvirix.ui.screens.BrowseKind.SERIES,
                onOpenMovie = { t -> nav.push(Screen.Detail(t)) },
                onPlayMovie = { t -> nav.push(Screen.Player(t)) }
            )
        }
        Screen.Live -> BrowseScreen(
            kind = com.example.valvirix.ui.screens.BrowseKind.LIVE,
            onOpenTitle = { t -> nav.push(Screen.Detail(t)) },
            onPlayChannel = { c -> nav.push(Screen.PlayChannel(c)) },
            onOpenGuide = { nav.push(Screen.Guide) },
            onZapChannel = { c, list ->
                Session.zapList = list
                Session.zapIndex = list.indexOfFirst { it.id == c.id }.coerceAtLeast(0)
                playChannelInList(nav, c, list)
            },
            onNavigateHref = { title, href ->
                // "/m/{id}" opens that movie category, "/s/{id}" the series
                // tab; anything else is ignored.
                val m = Regex("""^/m/(\d+)$""").matchEntire(href)
                when {
                    m != null -> {
                        // For "/m/15", group 1 is "15", and that category is selected together
                        // with the link's title before switching to Movies.
                        val id = m.groupValues[1]
                        Session.setSelectedMovieCategory(id, title)
                        nav.selectTab(Screen.Movies)
                    }
                    // For "/s/7", the digits are not used; only the Series tab opens.
                    Regex("""^/s/(\d+)$""").matches(href) -> {
                        nav.selectTab(Screen.Series)
                    }
                    else -> { /* unknown scheme — ignore */ }
                }
            },
            onOpenMulti = { nav.push(Screen.Multiview) }
        )
        Screen.Search -> SearchScreen(
            onOpenTitle = { t -> nav.push(Screen.Detail(t)) },
            onOpenChannel = { c -> nav.push(Screen.PlayChannel(c)) }
        )
        Screen.Settings -> SettingsScreen(
            onOpenLogin = { nav.push(Screen.Login) },
            onOpenActivation = { nav.push(Screen.Activation) },
            onOpenParental = { nav.push(Screen.Parental) },
            onOpenDownloads = { nav.push(Screen.Downloads) },
            onOpenFavorites = { nav.push(Screen.Favorites) },
            onOpenFollowing = { nav.push(Screen.Following) },
            onOpenKids = { nav.push(Screen.Kids) },
            onOpenHidden = { nav.push(Screen.Hidden) },
            onOpenOnboarding = { nav.push(Screen.Onboarding) },
            onOpenProfiles = { nav.push(Screen.Profiles) },
            onOpenDevicePlaylists = { nav.push(Screen.DevicePlaylists) },
            onOpenLanguage = { nav.push(Screen.Language) },
            onOpenReminders = { nav.push(Screen.Reminders) },
            onOpenWhatsNew = { nav.push(Screen.WhatsNew) },
            onOpenHomeContent = { nav.push(Screen.HomeContent) },
            onOpenHomeSections = { nav.push(Screen.HomeSections) },
            onOpenSpeedTest = { nav.push(Screen.SpeedTest) },
            onOpenAgeCheck = { nav.push(Screen.AgeCheck) }
        )
        Screen.Guide -> GuideScreen(
            onPlay = { c -> nav.push(Screen.PlayChannel(c)) },
            onOpenTitle = { t, label ->
                nav.push(Screen.Player(title = t, label = label))
            }
        )
        Screen.Login -> LoginScreen(
            onContinue = { nav.selectTab(Screen.Home) },
            onActivationCode = { nav.push(Screen.Activation) }
        )
        Screen.Activation -> ActivationScreen(
            onContinue = { nav.selectTab(Screen.Home) },
            onLogin = { nav.push(Screen.Login) }
        )
        Screen.Parental -> ParentalScreen(onDone = { nav.back() })
        Screen.AgeCheck -> com.example.valvirix.ui.screens.AgeCheckScreen(
            onDone = { nav.back() }
        )
        Screen.Downloads -> DownloadsScreen(onPlay = { t -> nav.push(Screen.Player(t)) })
        // Any href that is neither "/m/{digits}" nor "/s/{digits}" is routed by the shell like a
        // deep link (MainApp). A notice's title opens its detail and marks its series follow seen.
        Screen.Notifications -> NotificationsScreen(
            onOpenTitle = { id -> openSeriesFollow(nav, id) },
            onAction = { href ->
                // Route an alert's href to the matching content.
                val m = Regex("""^/m/(\d+)$""").matchEntire(href)
                when {
                    // Unlike the Live links, a notification's movie link selects the category with
                    // no title.
                    m != null -> { Session.setSelectedMovieCategory(m.groupValues[1], null); nav.selectTab(Screen.Movies) }
                    Regex("""^/s/\d+$""").matches(href) -> nav.selectTab(Screen.Series)
                    else -> setDeepLinkTitle(href)
                }
            },
        )
        Screen.Following -> FollowingScreen(
            onOpen = { tab, categoryId ->
                Session.pendingCategoryOpen = categoryId
                nav.selectTab(tab)
            },
            onOpenCard = { id -> openStubDetail(nav, id) }
        )
        Screen.Favorites -> FavoritesScreen(
            onOpen = { t -> nav.push(Screen.Detail(t)) },
            onOpenChannel = { c -> nav.push(Screen.PlayChannel(c)) }
        )
        Screen.Kids -> KidsScreen(onGuide = { nav.push(Screen.Parental) })
        Screen.Hidden -> HiddenScreen()
        Screen.Profiles -> ProfilesScreen(
            onManage = { nav.push(Screen.Login) },
            onBack = { nav.back() }
        )
        // Opening a device playlist returns to the Home tab rather than popping back.
        Screen.DevicePlaylists -> DevicePlaylistsScreen(onOpen = { nav.selectTab(Screen.Home) })
        Screen.Language -> LanguageScreen()
        Screen.Reminders -> RemindersScreen()
        Screen.HomeContent -> HomeContentScreen()
        Screen.HomeSections -> HomeSectionsScreen()
        Screen.SpeedTest -> SpeedTestScreen()
        Screen.Multiview -> MultiviewScreen(
            onBack = { nav.back() },
            onPlay = { c -> nav.push(Screen.PlayChannel(c)) }
        )
        Screen.WhatsNew -> WhatsNewScreen(onOpen = { t -> nav.push(Screen.Detail(t)) })
        // Finishing onboarding pops the stack, back to whatever screen pushed it, whether MainApp
        // at startup or Settings.
        Screen.Onboarding -> OnboardingScreen(onDone = { nav.back() })
        is Screen.Detail -> DetailScreen(
            t = s.title,
            onPlay = { t, playlist, idx, _ ->
                nav.push(Screen.Player(title = t, playlist = playlist, playlistIndex = idx))
            },
            onOpen = { t -> nav.push(Screen.Detail(t)) },
            onBack = { nav.back() },
            onPlayDirect = { t, _, label ->
                nav.push(Screen.Player(title = t, label = label, resumeDirectly = true))
            }
        )
        is Screen.Player -> PlayerScreen(
            title = s.title,
            label = s.label,
            onBack = { nav.back() },
            playlist = s.playlist,
            startIndex = s.playlistIndex,
            resumeDirectly = s.resumeDirectly
        )
        is Screen.PlayChannel -> {
            // The label joins name, number and "Live": a channel "News" numbered 5 gives "News · 5
            // · Live".
            val ch = s.channel
            PlayerScreen(
                title = channelTitle(ch),
                label = "${ch.name} · ${ch.number} · Live",
                onBack = { nav.back() },
                zapList = s.zapList
            )
        }
    }
}

// The main app's screen content, its kids-gate and navigation callbacks, and the shell content pane.
@Composable
private fun ShellContentPane(
    shell: ShellOnScreen,
    content: Screen,
    screenStateHolder: SaveableStateHolder,
    screenBody: @Composable (Screen) -> Unit,
) {
    // One transition is driven by the target screen, so every route change runs the enter and exit
    // animation below.
    val contentTransition = updateTransition(targetState = content, label = "shellContent")

    DisposableEffect(shell, contentTransition) {
        // The shell can read the running transition while this pane is composed; it is reset to
        // null on dispose.
        shell.contentTransition = contentTransition
        onDispose { shell.contentTransition = null }
    }

    // Entering screens fade in over 280 ms while scaling up from 95% over 320 ms. The leaving
    // screen fades out in 190 ms. Screens with equal route keys count as the same content and
    // update without animating.
    contentTransition.AnimatedContent(
        modifier = Modifier.fillMaxSize(),
        transitionSpec = {
            (
                fadeIn(
                    animationSpec = tween(280, easing = FastOutSlowInEasing),
                    initialAlpha = 0f,
                ) +
                    scaleIn(
                        initialScale = 0.95f,
                        animationSpec = tween(320, easing = FastOutSlowInEasing),
                    )
                ) togetherWith
                fadeOut(
                    animationSpec = tween(190, easing = FastOutSlowInEasing),
                    targetAlpha = 0f,
                )
        },
        contentKey = { screenRouteKey(it) },
        contentAlignment = Alignment.TopStart,
    ) { target ->
        // Keeps each screen's saveable state keyed by its route.
        screenStateHolder.SaveableStateProvider(screenRouteKey(target)) {
            // Remembered-saveable state inside a screen survives leaving it and returning to the
            // same route key.
            screenBody(target)
        }
    }
}

// Shows the parental PIN pad over kids-protected screens, otherwise the screen itself.
@Composable
private fun mainAppScreenContent(
    s: Screen,
    nav: Navigator,
    shell: ShellOnScreen,
    classicTileOpens: MutableIntState,
) {
    // The holder is created above the gate branch, so saved screen state outlives the time the PIN
    // pad covers the screen.
    val screenStateHolder = rememberSaveableStateHolder()
    val kidsLocked = Session.kidsMode && !Session.kidsUnlocked && kidsProtected(s)
    // Keyed on the screen, so a wrong-PIN message is dropped when the user moves to another
    // screen.
    val kidsGateError = remember(s) { mutableStateOf<String?>(null) }
    // The message is resolved here in composition and handed to the callback, which runs outside
    // composition.
    val wrongPin = tr("kd_wrong_pin")
    // This box is the contentFocusAnchor that MainApp's Classic-tile effect asks to take focus.
    Box(modifier = Modifier.fillMaxSize().focusRequester(contentFocusAnchor)) {
        if (kidsLocked) {
            // PINs of 4 to 8 characters are accepted. Cancelling goes to the Home tab, which is
            // not protected, so the lock effect in MainApp keeps kids mode locked.
            PinPad(
                title = tr("kd_enter_pin"),
                subtitle = trOr("kd_unlock_sub", "Enter the parental PIN to manage settings"),
                error = mainAppKidsError(kidsGateError),
                minLen = 4,
                maxLen = 8,
                onCancel = { nav.selectTab(Screen.Home) },
                onComplete = { pin ->
                    mainAppPinEntered(wrongPin, kidsGateError, pin)
                },
            )
        } else {
            ShellContentPane(
                shell = shell,
                content = s,
                screenStateHolder = screenStateHolder,
                screenBody = { target ->
                    ContentArea(nav = nav, classicTileOpens = classicTileOpens, s = target)
                },
            )
        }
    }
}

private fun mainAppSelectTab(nav: Navigator, screen: Screen) {
    nav.selectTab(screen)
}

private fun mainAppHomeStylePicked(style: HomeStyle, start: StartScreen) {
    Session.answerHomeStylePrompt(style, start)
}

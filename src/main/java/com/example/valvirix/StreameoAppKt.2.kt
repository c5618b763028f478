package com.example.valvirix

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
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
import com.example.valvirix.data.Session
import com.example.valvirix.data.StartScreen
import com.example.valvirix.data.license.StoreBuild
import com.example.valvirix.platform.SystemBackHandler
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
import com.example.valvirix.ui.nav.Screen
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

/**
 * Root shell: routes deep links, owns the one shared player and draws the overlays above the
 * screen content.
 */
@Composable
internal fun MainApp(shell: ShellOnScreen) {
    val nav = rememberNavigator()
    val onRemote = LocalIsTv.current || platformIsTelevision
    val classicTileOpensState = remember { mutableIntStateOf(0) }
    val classicTileOpens by classicTileOpensState

    // After a classic tile opens on a remote, hand focus back to the content anchor once it
    // can take it (retried for up to 30 frames).
    LaunchedEffect(classicTileOpens) {
        // The counter starts at 0, so the first composition does nothing; only later increments
        // re-run this effect.
        if (classicTileOpens == 0 || !onRemote) return@LaunchedEffect
        delay(360)
        var frame = 0
        while (frame < 30) {
            withFrameNanos { }
            // A throw from requestFocus counts as a failed attempt, so the loop keeps retrying
            // instead of ending the effect.
            if (runCatching { contentFocusAnchor.requestFocus() }.getOrDefault(false)) break
            frame++
        }
    }

    DisposableEffect(shell, nav) { bindShell(shell, nav) }

    val uriHandler = LocalUriHandler.current

    // Start screen chosen in settings (kids mode always starts on Home).
    LaunchedEffect(Unit) {
        if (Session.kidsMode) return@LaunchedEffect
        when (Session.startScreen) {
            StartScreen.LastChannel -> Session.visibleLastLiveChannel?.let {
                Session.recordLastChannel(it)
                nav.push(Screen.PlayChannel(it))
            }
            StartScreen.LiveTv -> {
                // Cleared so the Live tab does not open a category left over from a follow link.
                Session.pendingCategoryOpen = null
                nav.selectTab(Screen.Live)
            }
            StartScreen.Home -> Unit
        }
    }

    // Deep links: fixed routes, standing notices, outbound links, followed categories,
    // reminder channels ("ch:<id>") and finally title ids.
    LaunchedEffect(Session.pendingDeepLinkTitleId) {
        val route = Session.pendingDeepLinkTitleId ?: return@LaunchedEffect
        // Cleared before routing so a route is handled once; the null write re-runs this effect,
        // which then returns early.
        Session.pendingDeepLinkTitleId = null
        when {
            route == "downloads" -> nav.push(Screen.Downloads)
            route == "whatsnew" -> nav.push(Screen.WhatsNew)
            isStandingNoticeRoute(route) -> openStandingNotice(route, uriHandler)
            // When linksOut is off, an http route falls through to the follow, channel and title
            // checks below.
            StoreBuild.linksOut && route.startsWith("http", ignoreCase = true) ->
                runCatching { uriHandler.openUri(route) }
            FollowTokens.labelOf(route) != null -> {
                Session.markFollowSeen(route)
                Session.pendingCategoryOpen = FollowTokens.labelOf(route)
                nav.selectTab(if (FollowTokens.isMovieCategory(route)) Screen.Movies else Screen.Series)
            }
            route.startsWith("ch:") -> {
                val chId = route.removePrefix("ch:")
                val ch = try {
                    Session.repository.channels("All Channels").firstOrNull { it.id == chId }
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    Log.w("App", "resolve reminder channel failed", t)
                    null
                }
                if (ch != null) {
                    Session.recordLastChannel(ch)
                    nav.push(Screen.PlayChannel(ch))
                } else {
                    // A reminder whose channel no longer resolves opens the guide instead.
                    nav.push(Screen.Guide)
                }
            }
            else -> {
                val stub = Session.stubTitleForId(route)
                // The home card lookup runs only when no stub matches; with neither, the route
                // ends on Notifications.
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
    }

    LaunchedEffect(Unit) {
        if (Session.reminderKeywords.isNotEmpty()) {
            runCatching { Session.refreshRemindersNow() }
        }
    }

    LaunchedEffect(Unit) {
        withContext(Dispatchers.Default) { startupBackgroundWork() }
    }

    val backToHome = backLeadsHome(nav.canGoBack, nav.current)
    // Enabled only when one of the three actions below applies; otherwise the platform handles
    // back itself. Order: history pop, then return to Home, then picture-in-picture.
    SystemBackHandler(nav.canGoBack || backToHome || Session.miniPlayer != null && PlayerPip.supported) {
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
        // Leaving the protected screens in kids mode locks it again.
        if (Session.kidsMode && !kidsProtected(s)) {
            Session.lockKids()
        }
    }

    val fullActive = s is Screen.Player || s is Screen.PlayChannel
    val mini = Session.miniPlayer
    val dockedLayout = true
    // Opening the docked channel full screen keeps its docked URL as a fallback source for the
    // shared player.
    val dockHandOff = s is Screen.PlayChannel && s.channel.id == Session.dockedChannel?.id
    // Reads as mini == null && ((!fullActive && on Live) || dockHandOff), so a mini player always
    // suppresses the docked preview.
    val dockUrl = if (mini == null && (!fullActive && s == Screen.Live || dockHandOff)) {
        Session.dockedChannel?.let { channelTitle(it).streamUrl }
    } else {
        null
    }
    // One player instance is shared by the full player, the mini player and the docked preview.
    val activeUrl = (if (fullActive) PlayerHub.fullUrl else null) ?: mini?.url ?: dockUrl
    val sharedPlayer = if (activeUrl != null) rememberPlayer(activeUrl, true) else null

    DisposableEffect(sharedPlayer) { sharedPlayerDisposal(sharedPlayer) }

    LifecycleEventEffect(Lifecycle.Event.ON_STOP) {
        // Separate runCatching calls, so a failing pause still lets pending sync flush.
        sharedPlayer?.let { runCatching { it.pause() } }
        runCatching { Session.flushPendingSync() }
    }

    // The docked preview alone does not count as active video.
    val videoActive = sharedPlayer != null && (fullActive || mini != null)
    DisposableEffect(videoActive) { videoActiveEffect(videoActive) }

    val inPip = isInPictureInPicture()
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
                    // Returning true consumes Escape so nothing else handles it.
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
            MainAppContent(s, nav, shell, classicTileOpensState)
        }

        // In picture-in-picture with a mini player, only the video surface fills the window.
        if (inPip && sharedPlayer != null && mini != null && !fullActive) {
            PlayerSurface(sharedPlayer, Modifier.fillMaxSize())
        } else {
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

            if (s.isTab() || s == Screen.Settings) {
                TopBar(
                    s,
                    { nav.selectTab(it) },
                    { nav.push(Screen.Search) },
                    { if (nav.current != Screen.Settings) nav.push(Screen.Settings) },
                    { nav.push(Screen.Notifications) },
                )
            }

            // Skipped when the mini player runs in its own window, so the video is not drawn
            // twice.
            if (sharedPlayer != null && mini != null && !fullActive && !inPip && !PlayerHub.miniInOwnWindow) {
                MiniPlayerOverlay(
                    mini,
                    sharedPlayer,
                    { nav.push(Screen.Player(mini.title, mini.label, mini.playlist, mini.playlistIndex)) },
                    { Session.miniPlayer = null },
                )
            }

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

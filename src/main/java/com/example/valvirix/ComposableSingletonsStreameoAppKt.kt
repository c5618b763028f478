/*
 * Holds the app's root composable, the gate screens it can show and the arrow-key focus router.
 * appRootContent starts a background bootstrap and then publishes the focus router to TvInput. It
 * derives compact, short and TV classes from the window size and provides them to everything
 * below. From the boot flag, Session fields and the shell's current screen it decides whether
 * screen capture is allowed and applies that. It then shows one screen by checking the Session
 * gates in a fixed order, with ShellOnScreen shared between MainApp and that capture decision.
 */
package com.example.valvirix

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.valvirix.data.Session
import com.example.valvirix.data.requestNotificationPermission
import com.example.valvirix.platform.TvInput
import com.example.valvirix.player.PlayerHub
import com.example.valvirix.player.captureAllowedOn
import com.example.valvirix.player.setScreenSecure
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.LocalIsShort
import com.example.valvirix.ui.LocalIsTv
import com.example.valvirix.ui.components.AppIcon
import com.example.valvirix.ui.components.AppIconKind
import com.example.valvirix.ui.components.BackToCloseScaffold
import com.example.valvirix.ui.components.TopBarFocusAnchor
import com.example.valvirix.ui.components.swallowHeldOk
import com.example.valvirix.ui.nav.Screen
import com.example.valvirix.ui.screens.AccessGateScreen
import com.example.valvirix.ui.screens.ActivationScreen
import com.example.valvirix.ui.screens.UpdateRequiredScreen
import com.example.valvirix.ui.theme.Tokens
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each lambda is a val on an object, so it is created once and the same reference is passed as
 * content on every recomposition.
 */
internal object ComposableSingletonsStreameoAppKt {
/**
 * Moves focus in [dir]. When nothing owns focus yet, falls back to Next
 * (once more after clearing focus) and finally to the top bar anchor.
 * When a control already owns focus, only Up falls back to the top bar.
 * A failed anchor request yields false so the key passes through.
 */
private fun moveFocusWithFallbacks(focusManager: FocusManager, dir: FocusDirection): Boolean {
    // runCatching turns a throwing moveFocus into false, so an exception is handled like a failed
    // move and the fallbacks still run.
    val moved = runCatching { focusManager.moveFocus(dir) }.getOrDefault(false)
    if (moved) return true
    // With no focused action recorded, this chain runs for every direction, not just Up.
    if (!TvInput.hasFocusedAction) {
        if (runCatching { focusManager.moveFocus(FocusDirection.Next) }.getOrDefault(false)) return true
        // The second Next attempt comes only after a forced clear, so it starts from a state with
        // nothing focused.
        runCatching { focusManager.clearFocus(force = true) }
        if (runCatching { focusManager.moveFocus(FocusDirection.Next) }.getOrDefault(false)) return true
        return runCatching {
            TopBarFocusAnchor.requestFocus()
            true
        }.getOrDefault(false)
    }
    // A control already owns focus: escape Up to the top bar.
    if (dir == FocusDirection.Up) {
        return runCatching {
            TopBarFocusAnchor.requestFocus()
            true
        }.getOrDefault(false)
    }
    // Down, Left or Right from a focused control that cannot move returns false, so the key is not
    // consumed.
    return false
}

/**
 * Used as scaffold content when Session.licenseActivationRequired is true.
 */
internal val activationContent: @Composable () -> Unit = {
            ActivationScreen({}, null)
        }

/**
 * Missing license values become empty strings, so this screen still composes when Session.license
 * is null.
 */
internal val updateRequiredContent: @Composable () -> Unit = {
            UpdateRequiredScreen(
                Session.license?.updateUrl ?: "",
                Session.license?.minVersion ?: "",
            )
        }

/**
 * Used as scaffold content when Session.accessPinRequired is true.
 */
internal val accessGateContent: @Composable () -> Unit = {
            AccessGateScreen()
        }

internal val appRootContent: @Composable () -> Unit = {
            var bootingDelegate by remember { mutableStateOf(true) }
            LaunchedEffect(Unit) {
                // Background bootstrap off the main thread; the splash shows until it ends.
                withContext(Dispatchers.Default) { DesktopDelegate.ensureDelegate() }
                // Runs after withContext has returned to the effect's own context, so the
                // permission request is not made from Dispatchers.Default.
                requestNotificationPermission()
                // LaunchedEffect(Unit) runs this once per entry into composition. Clearing the
                // flag recomposes the root, leaves the BootSplash branch and changes the booting
                // input of the capture decision.
                bootingDelegate = false
            }
            val focusManager = LocalFocusManager.current
            val moveFocusWithFallbacks: (FocusDirection) -> Boolean =
                remember(focusManager) {
                    { dir -> moveFocusWithFallbacks(focusManager, dir) }
                }
            // Publish the shared focus router for TV input.
            SideEffect { TvInput.moveFocus = moveFocusWithFallbacks }
            BoxWithConstraints(
                // Arrow keys move focus (with fallbacks); every other key passes through.
                Modifier
                    .fillMaxSize()
                    .background(Tokens.bg0)
                    .swallowHeldOk()
                    .onKeyEvent { e ->
                        if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
                        // Only the four D-pad keys map to a direction; any other key gives null.
                        val dir = when (e.key) {
                            Key.DirectionUp -> FocusDirection.Up
                            Key.DirectionDown -> FocusDirection.Down
                            Key.DirectionLeft -> FocusDirection.Left
                            Key.DirectionRight -> FocusDirection.Right
                            else -> null
                        }
                        // True consumes the KeyDown. Non-arrow keys, key-up events and arrows the
                        // router could not place return false and reach other handlers.
                        dir != null && moveFocusWithFallbacks(dir)
                    },
            ) {
                // Responsive input classes, derived from the window constraints
                // and provided app-wide.
                val isCompact = maxWidth < 720.dp
                // A 1280x400 dp window is not compact but short, so not TV. A 960x540 dp window is
                // neither, and counts as TV only if the platform is neither desktop nor a touch
                // handheld.
                val isShort = maxHeight < 480.dp
                // TV = large screen that is neither a desktop nor a touch handheld.
                val isTv = !isCompact && !isShort &&
                    !platformIsDesktop &&
                    !platformIsTouchHandheld
                // Every descendant, including the gate screens and MainApp, reads these classes,
                // which are recomputed whenever the constraints change.
                CompositionLocalProvider(
                    LocalIsCompact provides isCompact,
                    LocalIsShort provides isShort,
                    LocalIsTv provides isTv,
                ) {
                // Shell state shared with MainApp.
                val onScreen = remember { ShellOnScreen() }
                // Re-evaluated on each call from the current Session/nav state;
                // see captureAllowedOn for the decision.
                val captureAllowedNow = remember {
                    {
                        // Remembered with no keys, yet each call reads bootingDelegate, Session
                        // and onScreen afresh. The captured delegated var reads the state's
                        // current value, not the value it had when the lambda was created.
                        captureAllowedOn(
                            booting = bootingDelegate,
                            updateRequired = Session.updateRequired,
                            accessChecked = Session.accessChecked,
                            accessPinRequired = Session.accessPinRequired,
                            licenseActivationRequired = Session.licenseActivationRequired,
                            signedIn = Session.isSignedIn(),
                            shellScreen = onScreen.settledScreen,
                            miniPlayerOpen = Session.miniPlayer != null,
                            consentDialogShowing = onScreen.nav?.current?.let { syncConsentDialogShowing(it) } ?: false,
                            fullPlayerOnScreen = onScreen.nav?.current.let {
                                // This uses .let rather than ?.let, so a null nav gives null, both
                                // checks fail and the result is false.
                                it is Screen.Player || it is Screen.PlayChannel
                            },
                            mirrorRequested = PlayerHub.mirrorRequested,
                        )
                    }
                }
                // Passed to setScreenSecure; the remember key below rebuilds the setter when this
                // owner changes.
                val captureHost = LocalLifecycleOwner.current
                // Rebinds when the lifecycle owner changes.
                val setCaptureAllowed: (Boolean) -> Unit = remember(captureHost) {
                    { allow: Boolean -> setScreenSecure(allow, captureHost) }
                }
                // The first argument is read during composition. The lambda lets ApplyCaptureFlag
                // read the decision again later, and setSecure forwards to setScreenSecure.
                ApplyCaptureFlag(
                    captureAllowed = captureAllowedNow(),
                    stillAllowed = captureAllowedNow,
                    setSecure = setCaptureAllowed,
                )
                // Gates in order: boot, update, access check, PIN, activation, sign-in, app.
                when {
                    // The first true branch wins. For example, with an update required and no user
                    // signed in, the update screen shows and AuthGate is never reached.
                    bootingDelegate -> BootSplash()
                    Session.updateRequired -> BackToCloseScaffold(
                        content = updateRequiredContent,
                    )
                    // BootSplash shows here as well, so a pending access check looks the same as
                    // booting.
                    !Session.accessChecked -> BootSplash()
                    Session.accessPinRequired -> BackToCloseScaffold(
                        content = accessGateContent,
                    )
                    Session.licenseActivationRequired -> BackToCloseScaffold(
                        content = activationContent,
                    )
                    // Reached only after every earlier gate has passed; MainApp receives the same
                    // ShellOnScreen the capture decision reads.
                    !Session.isSignedIn() -> AuthGate()
                    else -> MainApp(shell = onScreen)
                }
                }
            }
        }

/**
 * Draws an 18 dp white left chevron centred on a scrim plate that fills the receiving box.
 */
internal val backChipIcon: @Composable (BoxScope.(Boolean) -> Unit) = {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Tokens.scrimPlate),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(
                    AppIconKind.ChevronLeft,
                    tint = Tokens.white,
                    size = 18.dp,
                )
            }
        }

}

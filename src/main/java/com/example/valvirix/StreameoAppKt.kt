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

@Composable
fun StreameoApp() {
    StreameoTheme {
        ComposableSingletonsStreameoAppKt.lambda_1600545185()
    }
}

@Composable
internal fun AuthGate() {
    // Activation is shown in place of the login screen, not pushed onto the back stack.
    var onActivation by remember { mutableStateOf(false) }
    // While Activation is open, the system back gesture closes it instead of leaving.
    SystemBackHandler(enabled = onActivation) { onActivation = false }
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
    // The loop reads the latest lambdas without restarting the effect when the callers pass new
    // ones.
    val liveAnswer by rememberUpdatedState(stillAllowed)
    val apply by rememberUpdatedState(setSecure)
    SideEffect {
        // Sets the flag only when it isn't already set, so recompositions don't call setSecure
        // again. Turning capture off always re-secures the window.
        if ((!captureAllowed || applied[0] == null) && applied[0] != true) {
            applied[0] = true
            apply(true)
        }
    }
    // Keyed on captureAllowed, so if capture turns off again, the pending clear loop is cancelled
    // before it can lift the flag.
    LaunchedEffect(captureAllowed) {
        if (!captureAllowed) return@LaunchedEffect
        while (true) {
            // Two frames must pass before each check of stillAllowed.
            withFrameNanos { }
            withFrameNanos { }
            if (liveAnswer()) {
                // Clears only a flag this function set, so setSecure(false) runs at most once per
                // allowed period.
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
 * The prompt is hidden during playback, while kids mode is locked, and on Login or Activation.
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

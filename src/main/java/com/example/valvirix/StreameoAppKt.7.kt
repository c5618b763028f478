package com.example.valvirix

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import com.example.valvirix.data.HomeStyle
import com.example.valvirix.data.Session
import com.example.valvirix.data.StartScreen
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.PinPad
import com.example.valvirix.ui.components.contentFocusAnchor
import com.example.valvirix.ui.nav.Navigator
import com.example.valvirix.ui.nav.Screen
import com.example.valvirix.ui.nav.screenRouteKey
import com.example.valvirix.ui.screens.trOr

// The main app's screen content, its kids-gate and navigation callbacks, and the shell content pane.
// It uses these members declared elsewhere in the file:
//   private fun kidsProtected(s: Screen): Boolean
//   private fun mainAppKidsError(kidsGateError: MutableState<String?>): String?
//   private fun mainAppPinEntered(wrongPin: String, kidsGateError: MutableState<String?>, pin: String)
//   @Composable private fun mainAppScreenBody(nav: Navigator, classicTileOpens: MutableIntState, target: Screen)
@Composable
private fun ShellContentPane(
    shell: ShellOnScreen,
    content: Screen,
    screenStateHolder: SaveableStateHolder,
    screenBody: @Composable (Screen) -> Unit,
) {
    val contentTransition = updateTransition(targetState = content, label = "shellContent")

    // Hands the shell this pane's transition and clears it on dispose, so the shell never keeps a
    // transition whose pane has left composition, for example while the PIN pad replaces it.
    // Re-runs if the shell or transition instance changes.
    DisposableEffect(shell, contentTransition) {
        shell.setContentTransition(contentTransition)
        onDispose { shell.setContentTransition(null) }
    }

    // Screens whose route keys match count as the same content and do not animate. The outgoing
    // screen fades in 190 ms, well before the incoming fade (280 ms) and the 95%-to-full scale
    // (320 ms) finish.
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
        contentKey = { it.screenRouteKey() },
        contentAlignment = Alignment.TopStart,
    ) { target ->
        // Keeps each screen's saveable state keyed by its route.
        screenStateHolder.SaveableStateProvider(target.screenRouteKey()) {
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
    // Remembered outside the lock branch, so each screen's saved state survives while the PIN pad
    // is shown.
    val screenStateHolder = rememberSaveableStateHolder()
    // Locks only when kids mode is on, the session is not yet unlocked, and this screen is
    // protected.
    val kidsLocked = Session.kidsMode && !Session.kidsUnlocked && kidsProtected(s)
    // Keyed on the screen, so a stale error is cleared when another screen is shown.
    val kidsGateError = remember(s) { mutableStateOf<String?>(null) }
    // Looked up during composition and handed to the non-composable completion callback.
    val wrongPin = tr("kd_wrong_pin")
    // The focus anchor sits on the wrapper, so it holds whether the PIN pad or the screen is
    // showing.
    Box(modifier = Modifier.fillMaxSize().focusRequester(contentFocusAnchor)) {
        if (kidsLocked) {
            PinPad(
                title = tr("kd_enter_pin"),
                subtitle = trOr("kd_unlock_sub", "Enter the parental PIN to manage settings"),
                error = mainAppKidsError(kidsGateError),
                minDigits = 4,
                maxDigits = 8,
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
                    mainAppScreenBody(nav = nav, classicTileOpens = classicTileOpens, target = target)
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

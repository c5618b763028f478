/*
 * Renders the shell's current screen: player screens go straight to the screen body, and all
 * others pass through an animated transition keyed by screen class, with saved state kept per
 * screen. While a transition runs, the shell's scrollSuppressed flag stays true.
 */
package com.example.valvirix

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import com.example.valvirix.ui.nav.Screen

@Composable
fun ShellContentPane(
    shell: ShellOnScreen,
    s: Screen,
    screenStateHolder: SaveableStateHolder,
    screenBody: @Composable (Screen) -> Unit,
) {
    // Player screens are shown directly, without the animated content pane.
    if (s is Screen.Player || s is Screen.PlayChannel) {
        screenBody(s)
    } else {
        val contentTransition = updateTransition(s, label = "content")
        // Runs again whenever either transition state changes, so the flag returns to false once
        // current and target match; disposal leaves the last value in place.
        DisposableEffect(shell, contentTransition.currentState, contentTransition.targetState) {
            shell.scrollSuppressed =
                contentTransition.currentState != contentTransition.targetState
            onDispose { }
        }
        contentTransition.AnimatedContent(
            modifier = Modifier.fillMaxSize(),
            transitionSpec = remember {
                {
                    with(ScreenTransitions) { transitionForScreen() }
                }
            },
            contentKey = remember { { target: Screen -> target::class.simpleName } },
        ) { target ->
            screenStateHolder.SaveableStateProvider(target.toString()) {
                // Saved state is keyed by toString, so screens with different string forms keep
                // separate state even when contentKey treats them as one screen.
                screenBody(target)
            }
        }
    }
}

/** Whether [s] is one of the screens protected in kids mode. */
private fun kidsProtected(s: Screen): Boolean =
    s == Screen.Settings ||
        s == Screen.Parental ||
        s == Screen.Hidden ||
        s == Screen.Kids ||
        s == Screen.HomeContent ||
        s == Screen.HomeSections ||
        s == Screen.Profiles

package com.example.valvirix.ui.components

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import com.example.valvirix.ui.nav.Screen
import com.example.valvirix.ui.theme.Motion

/** How the shell's content pane changes from one screen to the next. */
object ScreenTransitions {
    /**
     * A title's details slide in from the side; every other screen rises in slightly while the
     * old one fades out.
     */
    fun AnimatedContentTransitionScope<Screen>.transitionForScreen(): ContentTransform {
        val enter = if (targetState is Screen.Detail) {
            slideInHorizontally(tween(Motion.FOCUS_MS, easing = Motion.focusEasing)) { it / 12 }
        } else {
            slideInVertically(tween(Motion.FOCUS_MS, easing = Motion.focusEasing)) { it / 40 }
        }
        return (enter + fadeIn(tween(220, delayMillis = 60))) togetherWith fadeOut(tween(120))
    }
}

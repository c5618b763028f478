package com.example.valvirix

import androidx.compose.animation.core.Transition
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.example.valvirix.ui.nav.Navigator
import com.example.valvirix.ui.nav.Screen

internal class ShellOnScreen {
    var nav: Navigator? by mutableStateOf(null)
    var contentTransition: Transition<Screen>? by mutableStateOf(null)

    /** Settled destination only: the current route, once no transition is
     *  running and the content pane has arrived at it. */
    val settledScreen: Screen?
        get() {
            val screen = nav?.current ?: return null
            val pane = contentTransition ?: return null
            // Null while the pane animates or shows another screen; e.g. just after navigating,
            // current is the new route while the pane still holds the old one.
            return screen.takeIf { !pane.isRunning && pane.currentState == it }
        }
}

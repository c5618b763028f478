package com.example.valvirix.ui.nav

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.valvirix.ui.screens.resetVodBrowse

/* ---------------- navigation ---------------- */

class Navigator {
    var current by mutableStateOf<Screen>(Screen.Home); private set
    private val stack = mutableStateListOf<Screen>()

    val canGoBack: Boolean get() = stack.isNotEmpty()
    /**
     * Saves the screen being left, so the stack never holds current.
     */
    fun push(screen: Screen) { stack.add(current); current = screen }
    /** Jump straight to a top-level tab and clear the back-stack. */
    fun selectTab(screen: Screen) {
        // Dropping history makes canGoBack false after any tab switch.
        stack.clear()
        current = screen
        // Opening a tab starts the VOD browse state afresh.
        resetVodBrowse()
    }
    fun back(): Boolean {
        if (stack.isEmpty()) return false
        // Pops the latest push, so back revisits screens newest first.
        current = stack.removeAt(stack.lastIndex)
        return true
    }
}

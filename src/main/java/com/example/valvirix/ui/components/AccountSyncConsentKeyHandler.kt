package com.example.valvirix.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Key handling for the consent dialog: the arrow keys move focus in their direction and
 * Escape dismisses (via [onDismiss]). A failed focus move is swallowed, so the arrow key
 * is handled either way.
 */
private class AccountSyncConsentKeyHandler(
    private val onDismiss: () -> Unit,
    private val scope: ColumnScope, private val focusManager: FocusManager,
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        // Only key-down acts. Key-up returns false, so one press triggers one action, not two.
        if (e.type != KeyEventType.KeyDown) return false
        if (e.key == Key.Escape) { onDismiss(); return true }
        val dir = when (e.key) {
            Key.DirectionUp -> FocusDirection.Up
            Key.DirectionDown -> FocusDirection.Down
            Key.DirectionLeft -> FocusDirection.Left
            Key.DirectionRight -> FocusDirection.Right
            else -> null
        }
        // The Boolean from moveFocus is discarded, so an arrow with no target at an edge is still
        // consumed.
        if (dir != null) { runCatching { focusManager.moveFocus(dir) }; return true }
        // Other keys return false and keep their default handling.
        return false
    }
}

package com.example.valvirix.ui.components

import androidx.compose.foundation.focusGroup
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

/**
 * Make the back key (or Escape) dismiss this overlay.
 *
 * The event is consumed on both key-down and key-up rather than passed up, so handlers
 * behind the overlay don't also react to it; [onDismiss] runs on key-up.
 */
internal fun Modifier.closeOnBackKey(onDismiss: () -> Unit): Modifier =
    onPreviewKeyEvent { e ->
        if (e.key != Key.Back && e.key != Key.Escape) return@onPreviewKeyEvent false
        // Only key-up calls onDismiss, so the repeated key-downs of a held key trigger no extra
        // dismissals.
        if (e.type == KeyEventType.KeyUp) onDismiss()
        // Returning true stops the event here. Keys other than Back and Escape returned false
        // above and still reach other handlers.
        true
    }

/**
 * Take this element out of focus traversal, so remote focus never lands on it.
 */
internal fun Modifier.notARemoteStop(): Modifier = focusProperties { canFocus = false }

/**
 * Keep remote focus from leaking behind a modal. Any attempt to move focus out of this
 * group is cancelled in `onExit`, so focus stays on the modal's last control. Paired with
 * `focusGroup()` so the group's children are searched together.
 */
internal fun Modifier.keepFocusInside(): Modifier =
    focusProperties { onExit = { cancelFocusChange() } }.focusGroup()

package com.example.valvirix.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalFocusManager
import com.example.valvirix.platformIsTelevision
import com.example.valvirix.platform.TvInput

/**
 * Shared TV text-entry behaviour for D-pad + remote typing.
 *
 * Two levels, one source of truth:
 * • **Wrapper focus** = focus on the clickable outer wrapper.
 * • **Editing** ([editing] true) = edit mode; the inner field is asked for focus and
 *   the text session is marked active in [TvInput].
 */
class TvTextEntry(
    val editing: Boolean,
    /** Switches edit mode on or off. */
    val setEditing: (Boolean) -> Unit,
    /** Attach to the inner OutlinedTextField's `focusRequester`. */
    val innerFocusRequester: FocusRequester,
    /** True when focus is on this field's clickable wrapper. */
    val wrapperFocused: Boolean,
    val moveFocus: (FocusDirection) -> Boolean,
    /** Attach via `.focusable(interactionSource = )` on the clickable wrapper. */
    val wrapperInteractionSource: MutableInteractionSource,
    /** Attach via `.focusRequester(wrapperFocusRequester)` on the clickable wrapper. */
    val wrapperFocusRequester: FocusRequester,
    val keyboard: DockedTvKeyboard,
)

/**
 * Uses platformIsTelevision; the other overload lets callers pass the platform flag directly.
 */
@Composable
fun rememberTvTextEntry(
    tvKeyboard: Boolean = false,
): TvTextEntry = rememberTvTextEntry(tvKeyboard, platformIsTelevision)

@Composable
fun rememberTvTextEntry(
    tvKeyboard: Boolean,
    onTelevision: Boolean,
): TvTextEntry {
    val focusManager = LocalFocusManager.current
    val wrapperInteractionSource = remember { MutableInteractionSource() }
    /**
     * Stays false unless wrapperInteractionSource is attached to the wrapper's focusable.
     */
    val wrapperFocused by wrapperInteractionSource.collectIsFocusedAsState()
    var editing by remember { mutableStateOf(false) }
    val innerFocusRequester = remember { FocusRequester() }
    val wrapperFocusRequester = remember { FocusRequester() }

    // The docked keyboard switches this entry into edit mode through onEnter.
    val onEnter: () -> Unit = { editing = true }
    val keyboard = rememberDockedTvKeyboard(
        enabled = tvKeyboard,
        wrapperFocusRequester = wrapperFocusRequester,
        onEnter = onEnter,
        onTelevisionOverride = onTelevision,
    )

    // Move focus into the inner field whenever edit mode starts.
    LaunchedEffect(editing) {
        // requestFocus throws if the requester is not yet attached to a composed field.
        // runCatching drops that case so starting edit mode cannot crash, but focus then stays
        // where it was.
        if (editing) runCatching { innerFocusRequester.requestFocus() }
    }

    // While the wrapper is focused and the keyboard is closed, register an action that
    // opens the keyboard, or enters edit mode when the keyboard doesn't open.
    RegisterFocusedAction(wrapperFocused && !keyboard.isOpen) {
        if (!keyboard.open()) editing = true
    }

    // Mark the text session active while editing; clear it on dispose if still editing.
    DisposableEffect(editing) {
        TvInput.setTextSessionActive(editing)
        // Each effect instance keeps the editing value it started with, so only the instance that
        // set the session active clears it. On true to false, the old instance clears it and the
        // new one writes false again. On false to true, nothing is cleared before the new one sets
        // it.
        onDispose { if (editing) TvInput.setTextSessionActive(false) }
    }

    return TvTextEntry(
        editing = editing,
        setEditing = { editing = it },
        innerFocusRequester = innerFocusRequester,
        wrapperFocused = wrapperFocused,
        moveFocus = { direction -> focusManager.moveFocus(direction) },
        wrapperInteractionSource = wrapperInteractionSource,
        wrapperFocusRequester = wrapperFocusRequester,
        keyboard = keyboard,
    )
}

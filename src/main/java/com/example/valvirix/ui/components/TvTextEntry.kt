package com.example.valvirix.ui.components

import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalFocusManager
import com.example.valvirix.platformIsTelevision
import com.example.valvirix.platform.TvInput

/**
 * Shared remote-keyboard text entry for TV screens. Encapsulates the focus
 * state machine + docked keyboard so any screen gets a TV-style field
 * by applying the modifiers from a [TvTextEntry] and hosting its keyboard
 * with [Keyboard]:
 *
 *   Box(entry.wrapper) { BasicTextField(modifier = entry.field, …) }
 *   entry.Keyboard(text, onText, placeholder = "…")
 *
 * • OK on the field is handed to the docked keyboard when it is available;
 *   otherwise OK enters inline editing.
 * • While editing, UP/DOWN move focus to the previous/next widget.
 */

class TvTextEntry(
    private val editing: Boolean,
    private val setEditing: (Boolean) -> Unit,
    private val innerFocus: FocusRequester,
    private val wrapperFocused: Boolean,
    private val moveFocus: (FocusDirection) -> Boolean,
    internal val wrapperInteraction: MutableInteractionSource,
    private val wrapperFocus: FocusRequester,
    private val keyboard: DockedTvKeyboard,
) {
    /** True while the field shows focus — focused, inline editing, or docked. */
    val ringed: Boolean
        get() = wrapperFocused || editing || keyboard.isOpen

    /** Modifiers for the container wrapping the field widget. */
    val wrapper: Modifier
        get() = Modifier
            .focusRequester(wrapperFocus)
            .onKeyEvent { ev ->
                val isOk = ev.key == Key.Enter || ev.key == Key.DirectionCenter
                // While editing, OK is never intercepted here and is left to the text field or
                // handlers further up.
                if (isOk && !editing) {
                    if (keyboard.available) {
                        // Both KeyDown and KeyUp go to the docked keyboard, and its return value
                        // decides whether the event is consumed here.
                        keyboard.onOkKey(ev)
                    } else if (ev.type == KeyEventType.KeyDown) {
                        // No docked keyboard available: enter the inline
                        // editor on OK.
                        setEditing(true)
                        // Only KeyDown is consumed. The matching KeyUp falls through as unhandled,
                        // so the edit is not entered twice.
                        true
                    } else false
                } else false
            }
            .focusable(interactionSource = wrapperInteraction)

    /** Modifiers for the BasicTextField inside the wrapper. */
    val field: Modifier
        get() = Modifier
            // onPreviewKeyEvent runs BEFORE the child handles the event, so
            // UP/DOWN is routed to focus navigation; all other keys are
            // untouched for text editing.
            .onPreviewKeyEvent { ev ->
                if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Only KeyDown is acted on, so KeyUp for UP/DOWN always reaches the field.
                when (ev.key) {
                    // The result of moveFocus is returned. If no widget lies in that direction,
                    // the key is not consumed and reaches the text field. When focus does move,
                    // onFocusChanged ends the editing.
                    Key.DirectionUp -> moveFocus(FocusDirection.Up)
                    Key.DirectionDown -> moveFocus(FocusDirection.Down)
                    else -> false
                }
            }
            // Gate: the inner field is FOCUSABLE ONLY WHILE EDITING. While
            // idle, focus stops at the wrapper's .focusable, and OK there
            // enters edit.
            .focusProperties { canFocus = editing }
            .focusRequester(innerFocus)
            .onFocusChanged { st ->
                // Losing focus ends inline editing.
                if (!st.isFocused && editing) setEditing(false)
            }

    /** True while the tap-affordance catcher overlay should exist. */
    val needsTapCatcher: Boolean
        get() = !editing

    /** Modifiers for the tap-affordance Box stacked over the not-editing
     *  field (see `needsTapCatcher`). A tap opens the keyboard via
     *  [DockedTvKeyboard.open], or enters inline editing when it doesn't open. */
    val tapToEdit: Modifier
        get() = Modifier.pointerInput(Unit) {
            // The Unit key keeps the gesture detector from restarting on recomposition. onTap is
            // only reachable while the catcher exists, that is, while not editing.
            detectTapGestures(
                onTap = {
                    if (!keyboard.open()) setEditing(true)
                },
            )
        }

    /**
     * Hosts the docked keyboard for this entry.
     */
    @Composable
    fun Keyboard(
        text: String,
        onText: (String) -> Unit,
        placeholder: String,
        onDone: (() -> Unit)? = null,
        capitalizeWords: Boolean = false,
    ) {
        // Which text is shown, and where edits go, depends only on the arguments passed here.
        DockedTvKeyboardHost(
            keyboard = keyboard,
            text = text,
            onText = onText,
            placeholder = placeholder,
            capitalizeWords = capitalizeWords,
            onDone = onDone,
        )
    }
}

/**
 * Uses platformIsTelevision; the other overload lets callers pass the platform flag directly.
 */
@Composable
fun rememberTvTextEntry(
    enabled: Boolean = false,
): TvTextEntry = rememberTvTextEntry(enabled, platformIsTelevision)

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
        innerFocus = innerFocusRequester,
        wrapperFocused = wrapperFocused,
        moveFocus = { direction -> focusManager.moveFocus(direction) },
        wrapperInteraction = wrapperInteractionSource,
        wrapperFocus = wrapperFocusRequester,
        keyboard = keyboard,
    )
}

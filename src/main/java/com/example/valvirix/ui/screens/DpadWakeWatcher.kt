package com.example.valvirix.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType

// Watches the Initial pass: a mouse Move while the chrome is hidden leaves
// d-pad mode and wakes the chrome.
internal suspend fun AwaitPointerEventScope.watchDpadWake(
    chromeVisible: MutableState<Boolean>,
    dpadInput: MutableState<Boolean>,
    chromeWakes: MutableIntState,
) {
    while (true) {
        // The Initial pass sees the event before children can consume it, so a move over any child
        // still wakes the chrome.
        val ev = awaitPointerEvent(PointerEventPass.Initial)
        if (ev.type == PointerEventType.Move && !chromeVisible.value) {
            dpadInput.value = false
            wakeChrome(dpadInput, chromeVisible, chromeWakes)
        }
    }
}

/** Shows the player chrome and restarts its hide timer. */
internal fun wakeChrome(
    dpadInput: MutableState<Boolean>,
    chromeVisible: MutableState<Boolean>,
    chromeWakes: MutableIntState,
) {
    chromeVisible.value = true
    chromeWakes.intValue++
}

package com.example.valvirix.player

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Clears the revealed flag 3.5 s after it was set. */
suspend fun hideRevealAfterDelay(revealed: MutableState<Boolean>) {
    // Does nothing when already hidden; cancellation during the delay leaves it revealed.
    if (revealed.value) {
        delay(3500)
        revealed.value = false
    }
}

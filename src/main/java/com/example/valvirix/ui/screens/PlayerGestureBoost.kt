package com.example.valvirix.ui.screens

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

import com.example.valvirix.player.Player

// Waits for the press to end (released or cancelled), then ends any active speed boost.
internal suspend fun PressGestureScope.awaitBoostRelease(
    player: Player,
    prevSpeed: MutableFloatState,
    holding: MutableState<Boolean>,
    offset: Offset,
) {
    // finally also runs if the gesture coroutine is cancelled, so the boost never outlives the
    // press.
    try {
        tryAwaitRelease()
    } finally {
        // The guard leaves speed untouched when no boost is active.
        if (holding.value) {
            holding.value = false
            player.setSpeed(prevSpeed.floatValue)
        }
    }
}

/** The rate a hold-to-boost plays at: twice the current speed, at least 2× and at most 4×. */
internal fun boostSpeedFrom(current: Float): Float = (current * 2f).coerceIn(2f, 4f)

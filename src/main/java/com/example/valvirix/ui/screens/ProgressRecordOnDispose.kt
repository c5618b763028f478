package com.example.valvirix.ui.screens

import androidx.compose.runtime.DisposableEffectScope
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Title
import com.example.valvirix.player.Player

// Saves the watch position on dispose, except for live titles, unknown
// durations and failed playback; errors while saving are ignored.
internal fun progressRecordOnDispose(
    player: Player,
    active: Title,
    scope: DisposableEffectScope,
    label: String,
) {
    val s = player.state.value
    // A zero or negative duration means unknown, so no position is saved.
    if (active.maturity != "LIVE" && s.durationMs > 0 && s.error == null) {
        // runCatching keeps a failed save from throwing out of the dispose path.
        runCatching { Session.recordProgress(active, label, s.positionMs, s.durationMs) }
    }
}

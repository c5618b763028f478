package com.example.valvirix.player

import com.example.valvirix.data.Session
import kotlinx.coroutines.delay

/** Records the playback progress every 20 s while playing; runs until
 * the coroutine is cancelled. */
suspend fun progressRecordingLoop(player: Player, mini: MiniPlayerState) {
    while (true) {
        delay(20_000)
        val s = player.state.value
        if (s.isPlaying)
            runCatching {
                // Any recording error is swallowed, so one failed save never ends the loop.
                Session.recordProgress(mini.title, mini.label, s.positionMs, s.durationMs)
            }
    }
}

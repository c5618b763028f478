package com.example.valvirix.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.example.valvirix.data.Session

/** Saves the last playback progress when the effect is disposed; failures
 * of the save are ignored. */
class FinalProgressRecorder(
    private val player: Player,
    private val scope: DisposableEffectScope,
    private val mini: MiniPlayerState,
) : DisposableEffectResult {
    override fun dispose() {
        // State is read at dispose time, so progress since the last 20 s periodic save is still
        // written.
        val s = player.state.value
        runCatching {
            Session.recordProgress(mini.title, mini.label, s.positionMs, s.durationMs)
        }
    }
}

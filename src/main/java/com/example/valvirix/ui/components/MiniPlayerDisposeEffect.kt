/*
 * Cleanup result for a Compose disposable effect: on dispose it saves the player's latest position
 * under the mini player's title and label.
 */
package com.example.valvirix.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import com.example.valvirix.data.Session
import com.example.valvirix.player.MiniPlayerState
import com.example.valvirix.player.Player

internal class MiniPlayerDisposeEffect(
    private val player: Player,
    private val scope: DisposableEffectScope,
    private val mini: MiniPlayerState
) : DisposableEffectResult {
    override fun dispose() {
        val s = player.state.value
        // Nothing is saved while duration is zero or negative, or the player reports an error.
        if (s.durationMs > 0 && s.error == null) {
            scope.runCatching {
                Session.recordProgress(
                    mini.title, mini.label, s.positionMs, s.durationMs
                )
            }
        }
    }
}

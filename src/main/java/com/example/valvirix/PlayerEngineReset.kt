package com.example.valvirix

import androidx.compose.runtime.DisposableEffectResult

import com.example.valvirix.player.PlayerHub

// Detaches the player engine when its scope leaves composition.
internal class PlayerEngineReset : DisposableEffectResult {
    override fun dispose() {
        // Otherwise the shared hub would still reference an engine after disposal.
        PlayerHub.engine = null
    }
}

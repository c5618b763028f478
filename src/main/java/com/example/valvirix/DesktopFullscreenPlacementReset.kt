package com.example.valvirix

import androidx.compose.runtime.DisposableEffectResult

import com.example.valvirix.player.OsFullscreen

// Clears the fullscreen-placement holder when its scope leaves composition.
internal class DesktopFullscreenPlacementReset : DisposableEffectResult {
    override fun dispose() {
        // Dropping the holder leaves no placement behind from a disposed composition.
        OsFullscreen.placementHolder = null
    }
}

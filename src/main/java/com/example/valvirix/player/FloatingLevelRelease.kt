package com.example.valvirix.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.window.FrameWindowScope

/** Releases the floating window level when the effect is disposed. */
class FloatingLevelRelease(
    private val scope: FrameWindowScope,
) : DisposableEffectResult {
    override fun dispose() {
        val frame = scope.window
        // Release targets the same window the effect was created for, only on dispose.
        DesktopFloatingLevel.release(frame)
    }
}

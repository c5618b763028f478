package com.example.valvirix.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.window.FrameWindowScope

/** Releases the capture shield when the effect is disposed. */
class CaptureShieldRelease(
    private val scope: FrameWindowScope,
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition and releases the shield on this window.
     */
    override fun dispose() {
        DesktopCaptureShield.release(scope.window)
    }
}

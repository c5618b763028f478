package com.example.valvirix

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.window.FrameWindowScope

import com.example.valvirix.player.DesktopCaptureShield

// Releases this window's screen-capture exclusion when its scope leaves composition.
internal class DesktopWindowCaptureRelease(private val windowScope: FrameWindowScope) : DisposableEffectResult {
    override fun dispose() {
        // Passes this scope's own AWT window, so release targets the window that was registered.
        DesktopCaptureShield.release(windowScope.window)
    }
}

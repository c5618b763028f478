package com.example.valvirix

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.window.FrameWindowScope

import com.example.valvirix.player.WindowsBorderlessFullscreen

// Leaves borderless fullscreen when this scope leaves composition; failures are ignored.
internal class DesktopBorderlessExit(private val windowScope: FrameWindowScope) : DisposableEffectResult {
    override fun dispose() {
        // runCatching keeps a failing exit from throwing out of dispose, so the rest of the window
        // teardown still runs.
        runCatching {
            WindowsBorderlessFullscreen.exit(windowScope.window)
        }
    }
}

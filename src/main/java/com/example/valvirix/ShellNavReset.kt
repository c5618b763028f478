package com.example.valvirix

import androidx.compose.runtime.DisposableEffectResult

// Detaches the shell's navigator when its scope leaves composition.
internal class ShellNavReset(private val shell: ShellOnScreen) : DisposableEffectResult {
    override fun dispose() {
        // With nav null, settledScreen returns null until a navigator is set again.
        shell.nav = null
    }
}

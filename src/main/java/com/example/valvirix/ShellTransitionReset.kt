/*
 * Clears the shell's content transition when its scope leaves composition, so settledScreen then
 * returns null.
 */
package com.example.valvirix

import androidx.compose.runtime.DisposableEffectResult

internal class ShellTransitionReset(private val shell: ShellOnScreen) : DisposableEffectResult {
    override fun dispose() {
        shell.contentTransition = null
    }
}

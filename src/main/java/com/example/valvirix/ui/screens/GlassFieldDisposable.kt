/*
 * Ends the TV text-input session when the effect is disposed, but only while the shared editing
 * flag is still set.
 */
package com.example.valvirix.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.example.valvirix.platform.TvInput

class GlassFieldDisposable(private val editing: MutableState<Boolean>) : DisposableEffectResult {
    override fun dispose() {
        if (editing.value) {
            TvInput.setTextSessionActive(false)
        }
    }
}

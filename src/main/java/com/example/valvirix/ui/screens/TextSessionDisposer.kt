/*
 * On disposal, tells TvInput the text session is inactive, but only when the editing state is
 * still true.
 */
package com.example.valvirix.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.example.valvirix.platform.TvInput

internal class TextSessionDisposer(
    private val editingDelegate: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        if (editingDelegate.value) TvInput.setTextSessionActive(false)
    }
}

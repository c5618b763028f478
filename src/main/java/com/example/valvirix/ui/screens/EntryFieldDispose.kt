package com.example.valvirix.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.example.valvirix.platform.TvInput

// If the field is disposed while still editing, end the text session.
internal class EntryFieldDispose(private val editingDelegate: MutableState<Boolean>) :
    DisposableEffectResult {
    /**
     * Does nothing when not editing, so disposing an idle field leaves the text session as it is.
     */
    override fun dispose() {
      if (editingDelegate.value) {
        TvInput.setTextSessionActive(false)
      }
    }
}

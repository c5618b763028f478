package com.example.valvirix.ui.screens

import androidx.compose.ui.input.key.KeyEvent
import com.example.valvirix.platform.TvInput

// Hands media keys back to the handler installed before the player.
private fun MediaKeyRestore(prev: ((KeyEvent) -> Boolean)?) {
    // prev may be null, which leaves no media key handler installed.
    TvInput.mediaKeyHandler = prev
}

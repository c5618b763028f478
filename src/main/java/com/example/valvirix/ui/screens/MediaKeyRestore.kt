package com.example.valvirix.ui.screens

import com.example.valvirix.platform.TvInput
import com.example.valvirix.platform.TvMediaKey

// Hands media keys back to the handler installed before the player.
internal fun MediaKeyRestore(prev: ((TvMediaKey) -> Boolean)?) {
    // prev may be null, which leaves no media key handler installed.
    TvInput.mediaKeyHandler = prev
}

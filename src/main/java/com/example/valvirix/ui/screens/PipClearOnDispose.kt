package com.example.valvirix.ui.screens

import com.example.valvirix.player.PipTransport
import com.example.valvirix.player.updatePipActions

// Clears the PiP transport unconditionally on every player teardown so PiP
// can't act on a stale session.
internal fun PipClearOnDispose() {
    PipTransport.clear()
    // The actions are refreshed after clearing, so they reflect the empty transport.
    updatePipActions()
}

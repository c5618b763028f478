package com.example.valvirix.ui.screens

import com.example.valvirix.player.OsFullscreen
import com.example.valvirix.player.PlayerHub

// Releases the full URL on teardown and leaves OS fullscreen if it is active.
internal fun FullUrlReset() {
    PlayerHub.fullUrl = null
    // Both checks guard toggle, so it runs only while OS fullscreen is on.
    if (OsFullscreen.supported && OsFullscreen.active) OsFullscreen.toggle()
}

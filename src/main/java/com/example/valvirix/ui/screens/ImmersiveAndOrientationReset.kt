package com.example.valvirix.ui.screens

import com.example.valvirix.player.PlayerImmersive
import com.example.valvirix.player.PlayerOrientation

// Leaves immersive mode and landscape when the player is disposed.
internal fun ImmersiveAndOrientationReset() {
    // Both resets run even if the player never entered either mode.
    PlayerImmersive.set(false)
    PlayerOrientation.setLandscape(false)
}

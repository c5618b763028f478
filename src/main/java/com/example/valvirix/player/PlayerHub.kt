package com.example.valvirix.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Process-wide handle to the one live video engine and the player state shared across screens.
 */
object PlayerHub {
    var fullUrl by mutableStateOf<String?>(null)
    var engine by mutableStateOf<Player?>(null)
    /**
     * PlayerPip.enter sets this true; as Compose state, readers recompose when it changes.
     */
    var miniInOwnWindow by mutableStateOf(false)

    var mirrorRequested by mutableStateOf(false)
}

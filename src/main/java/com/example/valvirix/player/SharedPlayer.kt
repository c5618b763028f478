package com.example.valvirix.player

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * The shared [Player], or null when none is provided.
 */
val LocalSharedPlayer: ProvidableCompositionLocal<Player?> = compositionLocalOf { null }

/**
 * The docked [Player], or null when none is provided.
 */
val LocalDockedPlayer: ProvidableCompositionLocal<Player?> = compositionLocalOf { null }

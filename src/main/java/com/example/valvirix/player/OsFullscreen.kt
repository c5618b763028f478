package com.example.valvirix.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * OS-level fullscreen of the desktop window, driven through the registered [DesktopWindowPlacement].
 * Unsupported while no placement is registered.
 */
object OsFullscreen {
    /**
     * Compose state, so reads of supported and active recompose when a placement is registered or
     * cleared.
     */
    @set:JvmName("assignPlacementHolder")
    var placementHolder: DesktopWindowPlacement? by mutableStateOf(null)

    fun setPlacementHolder(placement: DesktopWindowPlacement?) { placementHolder = placement }

    val supported: Boolean get() = placementHolder != null
    val active: Boolean get() = placementHolder?.isFullscreen() ?: false

    fun toggle() { placementHolder?.toggle() }
}

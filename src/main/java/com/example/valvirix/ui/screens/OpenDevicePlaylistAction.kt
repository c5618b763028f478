/*
 * Bundles one device playlist with the screen state and messages it needs into a no-argument
 * callable, so a row gets a ready-made click handler.
 */
package com.example.valvirix.ui.screens

import androidx.compose.runtime.MutableState
import com.example.valvirix.data.DevicePlaylist
import kotlinx.coroutines.CoroutineScope

/** Row action: open a device playlist. */
internal class OpenDevicePlaylistAction(
    private val p: DevicePlaylist,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val status: MutableState<String?>,
    private val onLoaded: () -> Unit,
    private val msgCantReach: String,
    private val rememberMe: MutableState<Boolean>,
    private val msgCantOpen: String,
) : () -> Unit {
    /**
     * Forwards the captured values to open with the playlist last; keep this order, since busy and
     * rememberMe share a type, as do both message strings.
     */
    override fun invoke() =
        open(
            scope,
            busy,
            status,
            onLoaded,
            msgCantReach,
            rememberMe,
            msgCantOpen,
            p,
        )
}

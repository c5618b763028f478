/*
 * Opens or closes the send panel for one playlist row, sharing state with the removal action.
 */
package com.example.valvirix.ui.screens

import androidx.compose.runtime.MutableState
import com.example.valvirix.data.DevicePlaylist
import com.example.valvirix.data.Session

/** Row action: toggle the send panel for this playlist. */
internal class ToggleSendPanelAction(
    private val p: DevicePlaylist,
    private val confirmRemoveId: MutableState<String?>,
    private val sendPanelFor: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Any click here cancels a pending removal confirmation.
        confirmRemoveId.value = null
        if (sendPanelFor.value == p.id) {
            sendPanelFor.value = null
        } else {
            // Only one id is stored, so opening this row's panel closes any other row's.
            sendPanelFor.value = p.id
            // Copy-to-device status is cleared only when opening, not closing.
            Session.clearCopyToDeviceStatus()
        }
    }
}

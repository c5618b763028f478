/*
 * Gives a playlist row two-click removal: the first click only stores this playlist's id as
 * pending confirmation, and a second click on the same row calls remove.
 */
package com.example.valvirix.ui.screens

import androidx.compose.runtime.MutableState
import com.example.valvirix.data.DevicePlaylist
import kotlinx.coroutines.CoroutineScope

/** Row action: remove a device playlist (two-step confirm). */
internal class RemoveDevicePlaylistAction(
    private val p: DevicePlaylist,
    private val confirmRemoveId: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val status: MutableState<String?>,
    private val msgRemoveFailed: String,
    private val sendPanelFor: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Matching by id means a pending confirmation for another row doesn't count here.
        if (confirmRemoveId.value == p.id) {
            remove(scope, busy, status, msgRemoveFailed, confirmRemoveId, sendPanelFor, p)
        } else {
            // Clicking row B while A is pending replaces A's id, so A then needs two fresh clicks.
            confirmRemoveId.value = p.id
        }
    }
}

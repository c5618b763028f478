/*
 * Renders one device playlist as a lazy-list item: a row that opens it, a send action and a remove
 * action beneath it, and a send panel under those when this playlist is the selected one. The
 * screen's shared MutableState holders go into the action objects, and the same holders are read
 * here to choose the remove label and whether to show the panel.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.DevicePlaylist
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.SmallAction
import kotlinx.coroutines.CoroutineScope

/**
 * «Плейлисты устройства» — строка плейлиста + мини-действия под ней
 * («Отправить/Удалить»). Под ними показывается [PlaylistSendPanel],
 * если sendPanelFor совпадает с id плейлиста.
 */
class DevicePlaylistItem(
    private val items: List<DevicePlaylist>,
    private val scope: CoroutineScope,
    private val onLoaded: () -> Unit,
    private val msgCantOpen: String,
    private val msgCantReach: String,
    private val busy: MutableState<Boolean>,
    private val status: MutableState<String?>,
    private val rememberMe: MutableState<Boolean>,
    private val msgRemoveFailed: String,
    private val confirmRemoveId: MutableState<String?>,
    private val sendPanelFor: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope_: LazyItemScope, index: Int) {
        // The index must be within items; otherwise the list lookup throws.
        val pl = items[index]
        // Only these keys rebuild the action; the state holders are not keys, so the remembered
        // action keeps the holders it was first given.
        val openAction = remember(scope, onLoaded, msgCantOpen, msgCantReach, pl) {
            OpenDevicePlaylistAction(
                pl, scope, busy, status, onLoaded, msgCantReach, rememberMe, msgCantOpen,
            )
        }
        // Keyed on the playlist alone, so it is rebuilt only when the item at this index changes.
        val sendAction = remember(pl) { ToggleSendPanelAction(pl, confirmRemoveId, sendPanelFor) }
        val removeAction = remember(pl, scope, msgRemoveFailed) {
            RemoveDevicePlaylistAction(
                pl, confirmRemoveId, scope, busy, status, msgRemoveFailed, sendPanelFor,
            )
        }
        Column(Modifier.fillMaxWidth().widthIn(max = 900.dp)) {
            PlaylistRow(pl = pl, busy = busy.value, onOpen = openAction)
            Row(
                Modifier.padding(start = 4.dp, bottom = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                SmallAction(tr("dp_send_to_device"), onClick = sendAction)
                // The confirmation text shows only while confirmRemoveId holds this playlist's id;
                // otherwise the label is the bare cross.
                val removeLabel = if (confirmRemoveId.value == pl.id) "✕ " + tr("dp_remove_confirm") else "✕"
                SmallAction(text = removeLabel, danger = true, onClick = removeAction)
            }
            // sendPanelFor holds a single id, so at most one item in the list shows its panel at a
            // time.
            if (sendPanelFor.value == pl.id) {
                PlaylistSendPanel(playlistId = pl.id)
            }
        }
    }
}

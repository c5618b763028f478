/*
 * Screen for the playlists assigned to this device: a card with the device id and upload code,
 * then one row per playlist, and a status line at the end. Opening a playlist sends the device id,
 * playlist id, any typed PIN and the upload code to the playlists client, and on success signs in
 * to the returned M3U URL. Removal follows the same path. Typed PINs live in a file-level state
 * map that PlaylistRow writes and open/remove read, clearing an entry once its playlist is opened
 * or removed. The busy and status states are shared with these functions, which block repeat
 * actions and report errors.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.DevicePlaylist
import com.example.valvirix.data.Session
import com.example.valvirix.data.ensureDeviceRegistered
import com.example.valvirix.data.mayShowUploadCode
import com.example.valvirix.data.regenerateUploadCode
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** PINs typed for locked playlists, by playlist id, until the playlist is opened or removed. */
private val devicePlaylistPins = mutableStateMapOf<String, String>()

/**
 * The playlists the provider assigned to this device (through the playlists worker): this device's
 * id and upload code, then one row per playlist to open, send to another device or remove.
 */
@Composable
fun DevicePlaylistsScreen(onOpen: () -> Unit) {
    // Coroutines started by open, remove and the pairing card run in this composition-bound scope.
    val scope = rememberCoroutineScope()
    // The screen creates these states once and shares the same objects with DevicePlaylistItem and
    // open/remove, which is why they are not remember keys below.
    val busy = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf<String?>(null) }
    // Defaults to true, so a successful open saves the sign-in unless it is switched off.
    val rememberMe = remember { mutableStateOf(true) }
    val confirmRemoveId = remember { mutableStateOf<String?>(null) }
    val sendPanelFor = remember { mutableStateOf<String?>(null) }
    // Messages are resolved here, during composition, so the non-composable open and remove
    // functions receive plain strings. Both the can't-open and remove-failed messages use the same
    // key.
    val msgCantOpen = tr("err_generic")
    val msgCantReach = tr("err_network")
    val msgRemoveFailed = tr("err_generic")
    // Runs once on entry: it marks the upload code as being checked, then suspends in device
    // registration.
    LaunchedEffect(Unit) {
        Session.setUploadCodeChecking(true)
        ensureDeviceRegistered()
    }
    val items = Session.devicePlaylists
    // Rebuilt when the playlist list, the scope, the callback or a message changes.
    val item = remember(items, scope, onOpen, msgCantOpen, msgCantReach, msgRemoveFailed) {
        DevicePlaylistItem(items, scope, onOpen, msgCantOpen, msgCantReach, busy, status, rememberMe,
            msgRemoveFailed, confirmRemoveId, sendPanelFor)
    }
    val pad = stagePad()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = pad, end = pad, top = 60.dp, bottom = 48.dp),
    ) {
        item(content = ComposableSingletonsDevicePlaylistsScreenKt.screenHeader)
        item(content = ComposableSingletonsDevicePlaylistsScreenKt.pairingCardItem)
        item(content = ComposableSingletonsDevicePlaylistsScreenKt.assignedHeader)
        // An empty list shows a single no-playlists item; otherwise each index calls the
        // remembered DevicePlaylistItem with its item scope.
        if (items.isEmpty()) item(content = ComposableSingletonsDevicePlaylistsScreenKt.noPlaylistsStatus)
        else items(items.size) { i -> item(this, i) }
        // The status line appears last, and only while a message is set.
        status.value?.let { msg ->
            item { Text(msg, color = Tokens.text2, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp)) }
        }
    }
}

/** One playlist: its name (a lock on locked ones, with the PIN field) — tapping it opens it. */
@Composable
internal fun PlaylistRow(pl: DevicePlaylist, busy: Boolean, onOpen: () -> Unit) {
    // A click does nothing while an operation is busy. A blank name falls back to the playlist id.
    val shape = RoundedCornerShape(Radius.m)
    FocusSurface(shape = shape, modifier = Modifier.fillMaxWidth(), onClick = { if (!busy) onOpen() }) { _ ->
        Row(
            Modifier.fillMaxWidth().background(Tokens.bg2).border(1.dp, Tokens.line, shape).padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(if (pl.locked) "\uD83D\uDD12" else "▶", color = Tokens.accent, fontSize = 18.sp)
            Text(pl.name.ifBlank { pl.id }, color = Tokens.white, fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f))
        }
    }
    // Only locked playlists get a PIN field. Input is reduced to its digits, so typing "12a4"
    // stores "124", and it is kept by playlist id in the file-level map so it outlives this row.
    if (pl.locked) {
        EntryField(
            tr("kd_enter_pin"), devicePlaylistPins[pl.id].orEmpty(), { devicePlaylistPins[pl.id] = it.filter(Char::isDigit) },
            "••••", "\uD83D\uDD11", modifier = Modifier.widthIn(max = 320.dp), isPassword = true, onImeAction = onOpen,
        )
    }
}

/** This device's id and upload code (what another device needs to send it a playlist), and a new code. */
@Composable
internal fun PairingCard() {
    // The scope ties the code-rotation coroutine to this card's composition.
    val scope = rememberCoroutineScope()
    val shape = RoundedCornerShape(Radius.m)
    Column(
        Modifier.widthIn(max = 900.dp).fillMaxWidth().background(Tokens.bg2).border(1.dp, Tokens.line, shape).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            ComposableSingletonsDevicePlaylistsScreenKt.deviceIdField()
            // The code is shown only when mayShowUploadCode allows it for the current state, check
            // and confirmation; otherwise a dash is shown.
            val show = mayShowUploadCode(Session.uploadCodeState, Session.uploadCodeChecking, Session.uploadCodeEverConfirmed)
            CodeField(tr("dp_upload_code"), if (show) Session.uploadCode else "—")
        }
        // The label gains "…" while rotating. The flag is set before the launch, so a second press
        // cannot start a second rotation.
        PillButton(
            label = tr("dp_new_code") + if (Session.uploadCodeRotating) "…" else "",
            onClick = {
                if (!Session.uploadCodeRotating) {
                    Session.uploadCodeRotating = true
                    scope.launch { Session.regenerateUploadCode() }
                }
            },
        )
        // Shows the rotation's result message whenever one is set.
        Session.uploadCodeRotateMessage?.let { Text(it, color = Tokens.text2, fontSize = 13.sp) }
    }
}

/** A labelled code shown large, for reading off to another device. */
@Composable
internal fun CodeField(label: String, value: String) {
    // The label is drawn uppercased and small. The value is monospaced on one line and shrinks in
    // steps from 24 sp to 8 sp to fit the width.
    Column {
        Text(label.uppercase(), color = Tokens.text3, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        // One line, made smaller where the width can't hold it at full size.
        Text(value, color = Tokens.white, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, maxLines = 1,
            autoSize = TextAutoSize.StepBased(minFontSize = 8.sp, maxFontSize = 24.sp), modifier = Modifier.padding(top = 4.dp))
    }
}

/**
 * Opens playlist [p] (a locked one with the PIN typed for it) and signs in to what it points at;
 * [onLoaded] follows a successful sign-in.
 */
internal fun open(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    status: MutableState<String?>,
    onLoaded: () -> Unit,
    msgCantReach: String,
    rememberMe: MutableState<Boolean>,
    msgCantOpen: String,
    p: DevicePlaylist,
) {
    // Ignores the call while another operation runs; otherwise it marks busy and clears the old
    // status before the request.
    if (busy.value) return
    busy.value = true
    status.value = null
    scope.launch {
        try {
            // Null when no PIN was typed, and passed on as null.
            val pin = devicePlaylistPins[p.id]
            val res = Session.playlistsClient.openDevicePlaylist(Session.deviceId, p.id, pin, Session.uploadCode)
            // This is a failure when the call is not ok or returns no URL. The server's message
            // wins; otherwise the reached flag chooses between the can't-open and can't-reach
            // messages.
            if (!res.ok || res.url.isBlank()) {
                status.value = res.message.ifBlank { if (res.reached) msgCantOpen else msgCantReach }
                return@launch
            }
            // The profile takes the response's name, or the playlist's own name when that is
            // blank. A failed sign-in shows the session's error or the generic message.
            if (!Session.signInM3u(res.url, save = rememberMe.value, profileName = res.name.ifBlank { p.name })) {
                status.value = Session.signInError ?: msgCantOpen
                return@launch
            }
            // The playlist's address stays hidden from this device's user.
            Session.urlHidden = true
            // Records the last opened playlist's id, response name and PIN (empty when none was
            // typed).
            Session.updatePersisted {
                it.copy(lastDevicePlaylistId = p.id, lastDevicePlaylistName = res.name, lastDevicePlaylistPin = pin.orEmpty())
            }
            // The PIN is dropped only after success, so a failed attempt keeps it for a retry.
            devicePlaylistPins.remove(p.id)
            onLoaded()
        } finally {
            busy.value = false
        }
    }
}

/** Removes playlist [p] from this device (a locked one with the PIN typed for it). */
internal fun remove(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    status: MutableState<String?>,
    msgRemoveFailed: String,
    confirmRemoveId: MutableState<String?>,
    sendPanelFor: MutableState<String?>,
    p: DevicePlaylist,
) {
    // The confirmation is cleared, and the send panel closed if it belonged to this playlist,
    // before the request is sent.
    confirmRemoveId.value = null
    if (sendPanelFor.value == p.id) sendPanelFor.value = null
    busy.value = true
    scope.launch {
        try {
            val ok = Session.playlistsClient.removeDevicePlaylist(Session.deviceId, p.id, devicePlaylistPins[p.id], Session.uploadCode)
            // Success clears the status, forgets the typed PIN and refreshes the device's
            // playlists; failure shows the remove-failed message and keeps the PIN.
            status.value = if (ok) null else msgRemoveFailed
            if (ok) {
                devicePlaylistPins.remove(p.id)
                Session.refreshDevicePlaylists()
            }
        } finally {
            busy.value = false
        }
    }
}

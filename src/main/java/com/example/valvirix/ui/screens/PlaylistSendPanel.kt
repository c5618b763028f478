/*
 * Copies one playlist to another device, identified by a device id and an upload code that are
 * typed in or filled from a scanned or pasted pairing payload. Parsed payloads go through
 * applyTarget, which sets the device id and either takes the code from the payload or claims one
 * from Session in a coroutine. send checks both fields and launches
 * Session.copyPlaylistToAnotherDevice, and the panel reads Session.copyToDeviceLoading and
 * copyToDeviceStatus to show progress and results. All local state is keyed on playlistId, so
 * opening another playlist clears the fields and any warning.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.Session
import com.example.valvirix.data.isShortIdShaped
import com.example.valvirix.i18n.tr
import com.example.valvirix.platform.launchQrScan
import com.example.valvirix.platform.qrScannerSupported
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.theme.Tokens
import kotlinx.coroutines.launch

@Composable
fun PlaylistSendPanel(playlistId: String, modifier: Modifier = Modifier) {
    val scope = rememberCoroutineScope()
    val targetDevice = remember(playlistId) { mutableStateOf("") }
    val targetCode = remember(playlistId) { mutableStateOf("") }
    val targetLookupBusy = remember(playlistId) { mutableStateOf(false) }
    var targetMsg by remember(playlistId) { mutableStateOf<String?>(null) }
    // These messages are resolved during composition so the coroutine and scan callbacks below can
    // assign them as plain strings.
    val msgCodeLookupFailed = tr("dp_code_lookup_failed")
    val msgNotPairingQr = tr("dp_not_pairing_qr")
    val msgShortNeedsCode = tr("dp_short_needs_code")

    // A new target always clears the old warning. Without a code in the payload, the code field is
    // emptied and marked busy until the claim returns.
    fun applyTarget(t: Session.PairingTarget) {
        targetDevice.value = t.deviceId
        targetMsg = null
        if (t.uploadCode != null) {
            targetCode.value = t.uploadCode
            targetLookupBusy.value = false
        } else {
            targetCode.value = ""
            targetLookupBusy.value = true
            scope.launch {
                val code = Session.claimUploadCodeFor(t.deviceId)
                // Busy is cleared whether or not the result is applied below.
                targetLookupBusy.value = false
                // A late reply is dropped if the device id changed or a code was typed meanwhile,
                // so it cannot overwrite newer input.
                if (targetDevice.value == t.deviceId && targetCode.value.isBlank()) {
                    targetCode.value = code.orEmpty()
                    if (code == null) targetMsg = msgCodeLookupFailed
                }
            }
        }
    }

    fun send() {
        // Repeated taps while a copy is running are ignored, and so is a blank device id.
        if (Session.copyToDeviceLoading || targetDevice.value.isBlank()) return
        val dev = targetDevice.value.trim()
        // A missing code warns only for short-id-shaped devices; for other ids send just returns
        // without a message.
        if (targetCode.value.isBlank()) {
            if (isShortIdShaped(dev)) targetMsg = msgShortNeedsCode
            return
        }
        targetMsg = null
        scope.launch {
            Session.copyPlaylistToAnotherDevice(playlistId, dev, targetCode.value)
        }
    }

    Column(
        modifier = modifier.fillMaxWidth().padding(bottom = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = tr("dp_send_hint"), color = Tokens.text3, fontSize = 13.sp, modifier = Modifier.padding(bottom = 8.dp))

        if (qrScannerSupported) {
            // If tr hands back the key itself, the English label is used instead.
            val scanQrLabel = tr("dp_scan_qr").let { if (it == "dp_scan_qr") "Scan QR" else it }
            PillButton(
                label = "\uD83D\uDCF7 " + if (targetLookupBusy.value) tr("dp_looking_up_code") else scanQrLabel,
                modifier = Modifier.padding(bottom = 10.dp),
                onClick = {
                    launchQrScan { raw ->
                        val t = raw?.let { Session.parsePairingPayload(it) }
                        when {
                            // Parsable text fills the target, any other non-blank text warns, and
                            // null or blank input changes nothing.
                            t != null -> applyTarget(t)
                            !raw.isNullOrBlank() -> targetMsg = msgNotPairingQr
                            else -> Unit
                        }
                    }
                }
            )
        }

        EntryField(
            label = tr("dp_target_device_id"),
            value = targetDevice.value,
            onValueChange = { v ->
                val parsed = if (v.contains("d=")) Session.parsePairingPayload(v) else null
                if (parsed != null) applyTarget(parsed) else targetDevice.value = v
            },
            placeholder = "ABCD-1234 / AB12CD",
            glyph = "\uD83D\uDCFA"
        )

        EntryField(
            label = tr("dp_target_upload_code"),
            value = targetCode.value,
            onValueChange = { targetCode.value = it },
            placeholder = "000000",
            glyph = "\uD83D\uDD11",
            imeAction = ImeAction.Go,
            onImeAction = ::send
        )

        val sendLabel = if (Session.copyToDeviceLoading) tr("dp_sending") else tr("dp_send")
        PillButton(
            label = sendLabel,
            primary = true,
            onClick = ::send
        )

        // The local warning and the Session status can both show, with the warning first.
        targetMsg?.let { msg ->
            Text(text = "⚠  " + msg, color = Tokens.danger, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
        }
        Session.copyToDeviceStatus?.let { st ->
            Text(text = st, color = Tokens.text2, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
        }
    }
}

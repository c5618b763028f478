/*
 * Builds the composable lambdas that a lazy list on the device playlists screen uses as its items:
 * a section header, a status line, a pairing card, a title block and a device id field. All but
 * the device id field are LazyItemScope extensions, so they are meant to be passed as item
 * content. The status line reads shared Session state when it composes and turns it into a
 * translated message, so it changes whenever that state changes.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.valvirix.data.DeviceCodeState
import com.example.valvirix.data.Session
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * Composable lambdas used as list items of the device playlists screen.
 */
internal object ComposableSingletonsDevicePlaylistsScreenKt {
    /**
     * "Assigned" section header.
     */
    internal val assignedHeader: @Composable LazyItemScope.() -> Unit = {
            Text(
                text = tr("dp_assigned"),
                modifier = Modifier.padding(top = 26.dp, bottom = 12.dp),
                color = Tokens.text3,
                style = Type.overline,
            )
    }

    /**
     * Status line shown while there are no assigned playlists.
     */
    internal val noPlaylistsStatus: @Composable LazyItemScope.() -> Unit = {
                val status = when {
                    // Branch order matters here: an ongoing check takes precedence, so a REFUSED
                    // or UNKNOWN state still shows the verifying message while uploadCodeChecking
                    // is true.
                    Session.uploadCodeChecking -> tr("dp_verifying")
                    // A refused code gets its own message only once no check is running.
                    Session.uploadCodeState == DeviceCodeState.REFUSED ->
                        tr("dp_code_refused")
                    // For UNKNOWN, the wording depends on past success: a device whose code was
                    // confirmed before gets dp_verify_offline, a new one gets
                    // dp_verify_offline_new. Any other state falls through to dp_empty_share.
                    Session.uploadCodeState == DeviceCodeState.UNKNOWN ->
                        if (Session.uploadCodeEverConfirmed) tr("dp_verify_offline")
                        else tr("dp_verify_offline_new")
                    else -> tr("dp_empty_share")
                }
                Text(
                    text = status,
                    color = Tokens.text3,
                    fontSize = 15.sp,
                    modifier = Modifier
                        .padding(bottom = 12.dp)
                )
    }

    /**
     * Pairing card item.
     */
    internal val pairingCardItem: @Composable LazyItemScope.() -> Unit = {
        PairingCard()
    }

    /**
     * Screen title and intro text.
     */
    internal val screenHeader: @Composable LazyItemScope.() -> Unit = {
            Column {
                // Title and intro share one Column, so they scroll as a single list item.
                Text(
                    text = tr("dp_title"),
                    color = Tokens.white,
                    style = Type.screenTitle,
                )
                // widthIn caps the paragraph at 700dp so it wraps on wide screens, and the padding
                // spaces it from the title and the items below.
                Text(
                    text = "Your provider assigns playlists to this device — no " +
                        "username or password. Tap one to load it.",
                    fontSize = 14.sp,
                    color = Tokens.text2,
                    modifier = Modifier
                        .padding(top = 8.dp, bottom = 18.dp)
                        .widthIn(max = 700.dp),
                )
            }
    }

    /**
     * Device id field used for pairing.
     */
    internal val deviceIdField: @Composable () -> Unit = {
        CodeField(tr("dp_device_id"), Session.deviceIdForPairing)
    }
}

package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.Session
import com.example.valvirix.data.license.StoreBuild
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * Lays out the device ID and the activation links. compact picks a stacked layout, and a null
 * onLogin drops the Xtream login link entirely.
 */
@Composable
private fun activationScreenContent(
    compact: Boolean,
    uriHandler: androidx.compose.ui.platform.UriHandler,
    onLogin: (() -> Unit)?,
) {
    // The device-ID card shows the pairing-derived ID.
    val deviceId = Session.getDeviceIdForPairing()

            // Full width on compact layouts, slightly inset otherwise.
    DeviceIdCard(
                deviceId = deviceId,
                modifier = Modifier
                    .fillMaxWidth(if (compact) 1f else 0.9f)
                    .padding(top = if (compact) 16.dp else 20.dp),
            )

            // Buy link when outbound links are allowed, otherwise a key-required note;
            // plus the optional Xtream login link. Stacked on compact layouts, side by side otherwise.
            if (compact) {
                Column(
                    modifier = Modifier.padding(top = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    if (StoreBuild.linksOut) {
                        // openUri can throw when no app can handle the link. runCatching swallows
                        // that, so a tap does nothing instead of crashing the screen.
                        LinkText(
                            tr("ac_buy"),
                            onClick = { runCatching { uriHandler.openUri("https://shop.example/buy") } },
                        )
                    } else {
                        Text(
                            tr("ac_key_required"),
                            color = Tokens.text3,
                            textAlign = TextAlign.Center,
                            style = Type.caption,
                        )
                    }
                    // With no login callback there is nothing to invoke, so the link is not shown
                    // at all.
                    if (onLogin != null) {
                        LinkText(
                            tr("ac_use_xtream"),
                            onClick = { onLogin() },
                        )
                    }
                }
            } else {
                // Holds the same children as the compact Column, so a change to one branch needs
                // the same change in the other. Top alignment keeps a wrapping caption level with
                // the link beside it.
                Row(
                    modifier = Modifier.padding(top = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    if (StoreBuild.linksOut) {
                        LinkText(
                            tr("ac_buy"),
                            onClick = { runCatching { uriHandler.openUri("https://shop.example/buy") } },
                        )
                    } else {
                        Text(
                            tr("ac_key_required"),
                            color = Tokens.text3,
                            textAlign = TextAlign.Center,
                            style = Type.caption,
                        )
                    }
                    if (onLogin != null) {
                        LinkText(
                            tr("ac_use_xtream"),
                            onClick = { onLogin() },
                        )
                    }
                }
            }
}

package com.example.valvirix.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.example.valvirix.platform.SystemBackHandler

@Composable
fun DownloadAddressOverlay(onDismiss: () -> Unit) {
    val okFocus = remember { FocusRequester() }

    // System back closes the overlay.
    SystemBackHandler(true) { onDismiss() }

    // Put focus on the OK button once the overlay is shown
    LaunchedEffect(Unit) {
        // requestFocus throws if okFocus is not yet attached to a node; the failure is ignored.
        runCatching { okFocus.requestFocus() }
    }

    FavShareCard(onDismiss = onDismiss) {
        DownloadAddressOverlayContent(okFocus = okFocus, onDismiss = onDismiss)
    }
}

package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.example.valvirix.oneKeyCoversBothApps
import com.example.valvirix.data.Session
import com.example.valvirix.data.license.SupportLinks
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.components.ProPill
import com.example.valvirix.ui.components.StreameowMark
import com.example.valvirix.ui.overscanPadding
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

@Composable
fun ActivationScreen(onDone: () -> Unit, onLogin: (() -> Unit)?) {
    val focus = remember { FocusRequester() }
    // requestFocus throws if the requester is not yet attached to a focusable node, so a failure
    // here is swallowed instead of crashing the first frame.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current

    // Plain remember keeps the typed key, busy flag and error across recompositions but not across
    // a configuration change.
    val key = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Messages are resolved here in composition and handed to the form as plain strings.
    val errEnter = tr("ac_enter_key")
    val errInvalid = tr("ac_key_invalid")
    val errOffline = trOr(
        "ac_unreachable",
        "Couldn't reach the server. Check your connection and try again.",
    )

    val rechecking = remember { mutableStateOf(false) }

    val compact = LocalIsCompact.current

    // The license may be null, and a blank reason is passed on as null.
    val lic = Session.license
    val headline = activationHeadline(
        Session.licenseActivationRequired,
        lic?.status,
        lic?.reason?.takeIf { it.isNotBlank() },
    )
    // The server's own message is only shown when the key was refused.
    val workerMessage = lic?.message?.takeIf { headline == ActivationHeadline.KeyRefused && it.isNotBlank() }

    val bothAppsHere = showBothAppsPanel(
        oneKeyCoversBothApps(Session.deviceIdForPairing),
        Session.brandId,
        Session.brandName,
        Session.licenseNeverChecked,
    )

    // Refresh the support links whenever the support contact is shown.
    val showSupport = showSupportContact(forcedGate = onLogin == null, Session.brandId, Session.brandName)
    // Keyed on showSupport, so the refresh runs on first composition and again each time the
    // contact goes from hidden to shown.
    LaunchedEffect(showSupport) {
        if (showSupport) SupportLinks.refresh()
    }

    // The centered flag is ignored, so this header looks the same in both layouts.
    val bothAppsHeader: @Composable (centered: Boolean) -> Unit = { _ ->
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StreameowMark(Modifier.size(36.dp))
            ProPill()
        }
    }

    // The key form, shared by the compact and the wide layout.
    val form: @Composable (centered: Boolean) -> Unit = { centered ->
        activationScreenLambda17(
            headline, compact, workerMessage, focus, errEnter, scope, onDone, errOffline, errInvalid,
            key, busy, error, rechecking, centered,
        )
    }

    val formTail: @Composable () -> Unit = {
        activationScreenLambda18(compact, uriHandler, onLogin)
    }

    if (compact) {
        // Overscan padding sits outside the scroll so the inset never scrolls away, and the inner
        // padding scrolls with the content.
        Column(
            modifier = Modifier.fillMaxSize().background(Tokens.bg0).padding(overscanPadding())
                .verticalScroll(rememberScrollState()).padding(horizontal = 22.dp, vertical = 28.dp),
            verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().widthIn(max = 420.dp),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                if (bothAppsHere) {
                    bothAppsHeader(false)
                } else {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            modifier = Modifier.size(36.dp).clip(RoundedCornerShape(Radius.s))
                                .background(Brush.linearGradient(listOf(Tokens.accent, Tokens.accent2))),
                            contentAlignment = Alignment.Center,
                        ) { StreameowMark(Modifier.fillMaxSize()) }
                        // A Latin wordmark renders left-to-right even in right-to-left locales.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                            BasicText("Streameow")
                        }
                        ProPill()
                    }
                }
                Spacer(Modifier.height(22.dp))
                form(true)
                if (showSupport) {
                    SupportContact(
                        qrSize = 110.dp,
                        onFixedDarkGround = false,
                        modifier = Modifier.padding(top = 18.dp),
                    )
                }
                formTail()
            }
        }
    } else {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The receiver scope is passed on so the wide layout can read the available width and
        // height.
        activationScreenLambda20(showSupport, headline, workerMessage, bothAppsHere, bothAppsHeader, form, formTail, this@BoxWithConstraints)
    }
    }
}

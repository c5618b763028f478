/*
 * Shows a full-screen PIN wall with an access-request footer below it. When the pad reports a
 * finished PIN, a coroutine passes it to Session.submitAccessPin. Two remembered state values,
 * submitting and rejection, drive the subtitle and the inline error while the check runs and after
 * it returns. The footer depends on StoreBuild.linksOut: it is either a focusable card that opens
 * the site through LocalUriHandler or a plain label. The site text under it shows in both cases.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.Session
import com.example.valvirix.data.license.StoreBuild
import com.example.valvirix.ui.overscanPadding
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.PinPad
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type
import kotlinx.coroutines.launch

/**
 * Access Gate — a full-screen PIN wall.
 *
 * The entered PIN is checked with [Session.submitAccessPin]; while the check runs the
 * subtitle shows a "checking" hint, and a rejected PIN shows the inline error.
 */
@Composable
fun AccessGateScreen() {
    val scope = rememberCoroutineScope()
    // Blocks a second submit while one is pending and switches the subtitle to the checking hint;
    // remembered so it survives recomposition.
    var submitting by remember { mutableStateOf(false) }
    // Null means no error is shown; it is set only when a check returns false and is cleared at
    // the start of the next submit.
    var rejection by remember { mutableStateOf<String?>(null) }
    // Resolved during composition so the coroutine below can use the captured string without
    // looking up text itself.
    val rejectedText = trOr("ag_wrong_pin", "That PIN wasn't accepted — check it and try again")
    // Captured here because the onClick lambda runs outside composition, where a CompositionLocal
    // cannot be read.
    val uriHandler = LocalUriHandler.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Tokens.bg0)
            .padding(overscanPadding())
    ) {
        // The weight of 1f gives the pad all height the footer does not use, which keeps the
        // footer at the bottom.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            PinPad(
                title = trOr("ag_title", "Access required"),
                subtitle = if (submitting) trOr("ag_checking", "Checking…")
                else trOr("ag_subtitle", "Enter the access PIN to use this app"),
                error = rejection,
                4,
                10,
                onComplete = { pin ->
                    // Ignore submits while a check is already running.
                    if (!submitting) {
                        submitting = true
                        // Clears the previous error so an old wrong-PIN message does not stay up
                        // during the new check.
                        rejection = null
                        // The scope comes from rememberCoroutineScope, so this check is cancelled
                        // if the screen leaves composition.
                        scope.launch {
                            val ok = Session.submitAccessPin(pin)
                            // Reset before the result is read, so both outcomes make the pad
                            // accept input again.
                            submitting = false
                            if (!ok) rejection = rejectedText
                        }
                    }
                },
            )
        }

        // Bottom endcap with the request-access entry and the site address.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 26.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Only builds with linksOut set get a clickable target; other builds show the label
            // with no action.
            if (StoreBuild.linksOut) {
                // Builds that allow outbound links get a focusable card opening the site.
                FocusSurface(
                    shape = RoundedCornerShape(Radius.s),
                    focusScale = 1f,
                    borderWidth = 0.dp,
                    focusBorderWidth = 2.dp,
                    onClick = {
                        runCatching { uriHandler.openUri("https://tvapp.example") }
                    },
                ) {
                    // Stacks the label over the detail line inside the single focusable card.
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            trOr("ag_request_access", "Request access"),
                            style = Type.rowTitle,
                            color = Tokens.text0,
                        )
                        Text(
                            trOr("ag_site_detail", "free · tvapp.example"),
                            style = Type.caption,
                            color = Tokens.text3,
                        )
                    }
                }
            } else {
                // Same text as the card title, but with no click handler, so nothing opens on
                // these builds.
                Text(
                    trOr("ag_request_access", "Request access"),
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    color = Tokens.text3,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // Strips an https or http prefix so only the host part appears; this line shows in
            // both branches.
            Text(
                "https://tvapp.example".removePrefix("https://").removePrefix("http://"),
                modifier = Modifier.padding(top = 2.dp),
                color = Tokens.text3,
                style = Type.caption,
            )
        }
    }
}

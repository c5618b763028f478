package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.license.StoreBuild
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

// Content of the privacy code overlay: the privacy link, its QR code when links are enabled,
// and the OK button that dismisses it.
@Composable
private fun ColumnScope.PrivacyCodeOverlayContent(
    okFocus: FocusRequester,
    onDismiss: () -> Unit,
) {
    Text(tr("set_privacy"), color = Tokens.white, style = Type.screenTitle.copy(fontSize = 22.sp))

    if (StoreBuild.linksOut) {
        PairingQr(
            text = "https://app.example/privacy",
            modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 16.dp).size(180.dp),
        )
    }

    Text(
        "https://app.example/privacy".substringAfter("://"),
        color = Tokens.white,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 12.dp),
    )

    // This checks the same flag as the QR block, so the instruction to scan appears only when a QR
    // code is on screen.
    val instr = if (StoreBuild.linksOut) tr("set_privacy_scan") else tr("set_privacy_type")
    Text(instr, color = Tokens.text2, fontSize = 14.sp, modifier = Modifier.padding(top = 10.dp))

    Row(
        modifier = Modifier.padding(top = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // okFocus is attached only here, so it can move focus to OK only while this button is
        // composed.
        PillButton(
            text = tr("common_ok"),
            primary = true,
            onClick = onDismiss,
            modifier = Modifier.focusRequester(okFocus),
        )
    }
}

package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import kotlinx.coroutines.CoroutineScope

@Composable
private fun downloadAddressOverlayCard(
    okFocus: FocusRequester,
    onDismiss: () -> Unit,
    cardScope: ColumnScope
) {
    Text(tr("dl_card_title"), style = Type.screenTitle.copy(fontSize = 22.sp), color = Tokens.white)
    if (StoreBuild.linksOut) {
        // The align modifier only exists inside ColumnScope, hence the with(cardScope). The QR
        // appears only when links out are allowed, but the text address below is always shown.
        PairingQr("https://media-app.example/download", modifier = with(cardScope) { Modifier.align(Alignment.CenterHorizontally) }.padding(top = 16.dp).size(180.dp))
    }
    // Drops the scheme, showing "media-app.example/download".
    Text("https://media-app.example/download".substringAfter("://"), color = Tokens.white, fontSize = 18.sp, fontWeight = FontWeight.Bold,
        modifier = with(cardScope) { Modifier.align(Alignment.CenterHorizontally) }.padding(top = 12.dp))
    // The hint matches whether a QR is on screen.
    Text(tr(if (StoreBuild.linksOut) "dl_card_scan" else "dl_card_type"), color = Tokens.text2, fontSize = 14.sp, modifier = Modifier.padding(top = 10.dp))
    Row(modifier = Modifier.padding(top = 20.dp)) {
        PillButton(tr("common_ok"), primary = true, onClick = onDismiss, modifier = Modifier.focusRequester(okFocus))
    }
}

private fun importFavoritesOverlayOnCodeChange(
    code: MutableState<String>,
    it: String
) {
    code.value = it
}

// Keeps only the letters and digits of a scanned code and submits it when anything is left.
private fun importFavoritesOverlayScan(
    code: MutableState<String>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    summary: MutableState<Session.FavImportSummary?>,
    raw: String?
) {
    // A null scan is treated as empty. Uppercasing happens before filtering, so " ab-12 " becomes
    // "AB12". isLetterOrDigit also keeps non-ASCII letters and digits.
    val clean = (raw ?: "").uppercase().filter { it.isLetterOrDigit() }
    // A scan with nothing usable leaves the current code untouched and submits nothing.
    if (clean.isNotEmpty()) {
        code.value = clean
        // The code is stored first, so the submit call receives the same state already holding the
        // cleaned value.
        importFavoritesOverlaySubmit(scope, busy, code, summary)
    }
}

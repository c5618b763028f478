package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.Session
import com.example.valvirix.i18n.tr
import com.example.valvirix.platform.launchQrScan
import com.example.valvirix.platform.qrScannerSupported
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type
import kotlinx.coroutines.CoroutineScope

// Body of the import-favourites card: the result summary once an import succeeded,
// otherwise the code field (with any error message) and the action buttons.
@Composable
private fun ColumnScope.ImportFavoritesOverlayContent(
    fieldFocus: FocusRequester,
    scope: CoroutineScope,
    summaryState: MutableState<Session.FavImportSummary?>,
    okFocus: FocusRequester,
    onDismiss: () -> Unit,
    codeState: MutableState<String>,
    busyState: MutableState<Boolean>,
) {
    Text(
        tr("set_favimport"),
        color = Tokens.White,
        style = Type.ScreenTitle.copy(fontSize = 22.sp),
    )
    val sum = importFavoritesSummary(summaryState)
    // A null summary (nothing submitted yet) and a failed import both fall to the else branch, so
    // after an error the code field stays editable for another try.
    if (sum?.ok == true) {
        // Placeholders {0}, {1} and {2} take the added count, the already-present count and the
        // number of missing entries. For example, added 5, already 2 and 3 missing fill the text
        // with 5, 2 and 3.
        Text(
            tr("favimport_summary")
                .replace("{0}", sum.added.toString())
                .replace("{1}", sum.already.toString())
                .replace("{2}", sum.missing.size.toString()),
            modifier = Modifier.padding(top = 12.dp),
            color = Tokens.Text2,
            fontSize = 14.sp,
        )
        // The missing-list heading shows only when some entries were not found.
        if (sum.missing.isNotEmpty()) {
            Text(
                tr("favimport_missing"),
                modifier = Modifier.padding(top = 10.dp),
                color = Tokens.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            // At most 30 missing entries, in a scrollable box of limited height.
            Text(
                sum.missing.take(30).joinToString("\n"),
                modifier = Modifier
                    .padding(top = 6.dp)
                    .heightIn(max = 170.dp)
                    .verticalScroll(rememberScrollState()),
                color = Tokens.Text3,
                fontSize = 12.sp,
            )
        }
        Row(modifier = Modifier.padding(top = 20.dp)) {
            // The caller's okFocus is attached here, so that requester targets the OK button.
            PillButton(
                tr("common_ok"),
                true,
                modifier = Modifier.focusRequester(okFocus),
                onClick = onDismiss,
            )
        }
    } else {
        Text(
            tr("favimport_body"),
            modifier = Modifier.padding(top = 8.dp),
            color = Tokens.Text2,
            fontSize = 14.sp,
        )
        Spacer(Modifier.height(12.dp))
        // The keyboard Done action submits exactly as the Go button does.
        EntryField(
            tr("favimport_label"),
            importFavoritesCode(codeState),
            { importFavoritesCodeChanged(codeState, it) },
            tr("favimport_ph"),
            "#",
            focusRequester = fieldFocus,
            imeAction = ImeAction.Done,
            onImeAction = { importFavoritesSubmit(scope, busyState, codeState, summaryState) },
        )
        // The error line appears only once a summary exists and is not ok. A blank message falls
        // back to the generic bad-code text.
        if (sum != null && !sum.ok) {
            Text(
                sum.message.ifBlank { tr("favimport_bad") },
                modifier = Modifier.padding(top = 8.dp),
                color = Tokens.Text2,
                fontSize = 13.sp,
            )
        }
        Row(
            modifier = Modifier.padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Only the label reflects the busy state. The click still calls the same submit.
            PillButton(
                if (importFavoritesBusy(busyState)) tr("favimport_loading") else tr("favimport_go"),
                true,
                onClick = { importFavoritesSubmit(scope, busyState, codeState, summaryState) },
            )
            // The scan button is offered only where the platform supports QR scanning. The scanned
            // raw text goes through importFavoritesScanned.
            if (qrScannerSupported) {
                PillButton(
                    "\uD83D\uDCF7 " + tr("favimport_scan"),
                    onClick = {
                        launchQrScan { raw ->
                            importFavoritesScanned(codeState, scope, busyState, summaryState, raw)
                        }
                    },
                )
            }
            PillButton(tr("set_cancel"), onClick = onDismiss)
        }
    }
}

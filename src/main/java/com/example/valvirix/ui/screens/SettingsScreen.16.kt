package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Arrangement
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
import com.example.valvirix.data.FavShareCreated
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

// Card content of the share-favorites overlay: status text or the share code with its QR,
// followed by an OK button.
@Composable
private fun ColumnScope.shareFavoritesOverlayContent(
    resultDelegate: MutableState<FavShareCreated?>,
    okFocus: FocusRequester,
    onDismiss: () -> Unit,
) {
    Text(tr("set_favshare"), color = Tokens.white, style = Type.screenTitle.copy(fontSize = 22.sp))
    // Reading the state once here subscribes this content to recomposition and gives every branch
    // below the same snapshot, so a change mid-pass cannot mix two results.
    val result = resultDelegate.value
    when {
        // Still collecting favorites.
        result == null -> Text(
            tr("favshare_collecting"),
            color = Tokens.text2,
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 14.dp),
        )
        // Failure is checked before the blank-code case, so a failed result never reads as
        // "nothing to share". A blank message falls back to the generic failure text.
        !result.ok -> Text(
            if (result.message.isBlank()) tr("favshare_failed") else result.message,
            color = Tokens.text2,
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 14.dp),
        )
        // A successful result with no code means there was nothing to share, not an error.
        result.code.isBlank() -> Text(
            tr("favshare_none"),
            color = Tokens.text2,
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 14.dp),
        )
        else -> {
            // 8-character codes are shown as two dash-separated groups of four.
            val pretty = if (result.code.length == 8) result.code.take(4) + "-" + result.code.drop(4) else result.code
            Text(
                pretty,
                color = Tokens.accent,
                fontSize = 34.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 4.sp,
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 14.dp),
            )
            // The QR carries the raw code, without the dash.
            PairingQr(
                code = result.code,
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 12.dp).size(150.dp),
            )
            // The "{0}" placeholder becomes the count, so a count of 12 fills in "12".
            Text(
                tr("favshare_ready").replace("{0}", result.count.toString()),
                color = Tokens.text2,
                fontSize = 14.sp,
                modifier = Modifier.padding(top = 12.dp),
            )
        }
    }
    Row(
        modifier = Modifier.padding(top = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The OK button carries okFocus so the caller can move focus onto it; it is the only way
        // to dismiss from this content.
        PillButton(tr("common_ok"), primary = true, modifier = Modifier.focusRequester(okFocus), onClick = onDismiss)
    }
}

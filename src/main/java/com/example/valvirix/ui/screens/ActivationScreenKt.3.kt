package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type
import kotlinx.coroutines.CoroutineScope

// Activation content: an optional header, the license key entry field, the error line and the
// activate and recheck buttons.
@Composable
private fun ActivationContent(
    headline: ActivationHeadline,
    compact: Boolean,
    workerMessage: String?,
    first: FocusRequester,
    errEnterKey: String,
    scope: CoroutineScope,
    onDone: () -> Unit,
    errOffline: String,
    errInvalid: String,
    key: MutableState<String>,
    activating: MutableState<Boolean>,
    err: MutableState<String?>,
    rechecking: MutableState<Boolean>,
    withHeader: Boolean,
) {
    if (withHeader) {
        Text(
            tr(headline.titleKey),
            style = Type.screenTitle.copy(fontSize = if (compact) 20.sp else 26.sp),
            color = Tokens.white,
            textAlign = TextAlign.Center,
        )
        // TextDirection.Content resolves direction from the text itself, so right-to-left
        // subtitles align correctly.
        Text(
            tr(headline.subtitleKey),
            style = (if (compact) Type.body.copy(fontSize = 13.sp) else Type.body)
                .copy(textDirection = TextDirection.Content),
            color = Tokens.text2, textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = if (compact) 6.dp else 8.dp),
        )
        // The worker message line is left out entirely when workerMessage is null, and only shows
        // when the header is on.
        workerMessage?.let { msg ->
            Text(
                msg,
                style = Type.caption.copy(textDirection = TextDirection.Content),
                color = Tokens.text3, textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
    }
    // Pressing Go on the keyboard calls submitKey with the same arguments as the activate button,
    // so both paths validate and report errors identically.
    EntryField(
        tr("ac_license_key"), key.value, { key.value = it }, "SEOW-XXXX-XXXX", "🔑",
        Modifier
            .fillMaxWidth(if (compact) 1f else 0.9f)
            .padding(top = if (compact) 12.dp else 16.dp),
        focusRequester = first,
        imeAction = ImeAction.Go,
        onImeAction = {
            submitKey(errEnterKey, scope, activating, key, err, onDone, errOffline, errInvalid)
        },
    )
    // A null err hides the error line; any message shows it.
    if (err.value != null) {
        Text("⚠  ${err.value}", color = Tokens.danger,
            modifier = Modifier.padding(top = 8.dp), style = Type.caption)
    }
    PillButton(
        if (activating.value) tr("ac_activating") else tr("ac_activate_key"),
        primary = true,
        modifier = Modifier.fillMaxWidth(if (compact) 1f else 0.75f)
            .padding(top = 12.dp),
    ) {
        submitKey(errEnterKey, scope, activating, key, err, onDone, errOffline, errInvalid)
    }
    // The retry button appears only when showsRecheck accepts the headline. It also receives
    // activating and err, so a recheck can touch the same error line and flags as activation.
    if (showsRecheck(headline)) {
        PillButton(
            if (rechecking.value) tr("ac_checking") else tr("ac_try_again"),
            modifier = Modifier.fillMaxWidth(if (compact) 1f else 0.75f)
                .padding(top = 10.dp),
        ) {
            recheck(scope, rechecking, activating, err, onDone, errOffline)
        }
    }
}

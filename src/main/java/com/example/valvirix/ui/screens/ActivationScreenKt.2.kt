package com.example.valvirix.ui.screens

import androidx.compose.runtime.MutableState
import com.example.valvirix.data.ActivationOutcome
import com.example.valvirix.data.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private fun submitKey(
    key: MutableState<String>,
    activating: MutableState<Boolean>,
    err: MutableState<String?>,
    onDone: () -> Unit,
    scope: CoroutineScope,
    errEnterKey: String,
    errInvalid: String,
    errOffline: String,
) {
    // Ignores repeated submits while an activation is in flight.
    if (activating.value) return
    if (key.value.isBlank()) { err.value = errEnterKey; return }
    err.value = null
    activating.value = true
    scope.launch {
        // key.value is read when the coroutine runs, not when submitKey was called.
        when (Session.activateWithKey(key.value)) {
            ActivationOutcome.ACTIVATED -> {
                // Cleared before onDone so the gate is no longer busy when it is left.
                activating.value = false
                onDone()
            }

            ActivationOutcome.UNREACHABLE -> {
                activating.value = false
                // Couldn't reach the license server — friendly hint, NOT "wrong key".
                err.value = errOffline
            }

            ActivationOutcome.REJECTED -> {
                activating.value = false
                // Rejected: when the headline asks for a key, show the server's message
                // or fall back to the generic invalid-key error.
                val answer = Session.license
                val hasResolvedKey = Session.licenseActivationRequired
                val reason = answer?.status
                val why = answer?.reason?.takeIf { it.isNotBlank() }
                // Only the EnterKey headline gets an error here; for any other headline the error
                // is cleared.
                err.value = if (activationHeadline(hasResolvedKey, reason, why) == ActivationHeadline.EnterKey)
                    (answer?.message?.takeIf { it.isNotBlank() } ?: errInvalid) else null
            }
        }
    }
}

/** Re-check the license; if activation is no longer required, leave the gate. */
private fun recheck(
    rechecking: MutableState<Boolean>,
    activating: MutableState<Boolean>,
    err: MutableState<String?>,
    onDone: () -> Unit,
    scope: CoroutineScope,
    errOffline: String,
) {
    // A recheck is refused while either a recheck or an activation is running, so the two never
    // overlap.
    if (rechecking.value || activating.value) return
    err.value = null
    rechecking.value = true
    scope.launch {
        // refreshLicense runs on Dispatchers.Default; the state writes after it run back in the
        // scope's own context.
        withContext(Dispatchers.Default) { refreshLicense() }
        rechecking.value = false
        val after = Session.license
        // No longer gated, so no error is shown.
        if (!Session.licenseActivationRequired) { onDone(); return@launch }
        val reason = after?.status
        val why = after?.reason?.takeIf { it.isNotBlank() }
        // Still gated and the headline asks to reconnect → say so plainly, not "invalid key".
        if (activationHeadline(true, reason, why) == ActivationHeadline.Reconnect) {
            err.value = errOffline
        }
    }
}

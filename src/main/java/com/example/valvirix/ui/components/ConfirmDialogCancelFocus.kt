package com.example.valvirix.ui.components

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/** Requests initial focus on the Cancel action. */
private class ConfirmDialogCancelFocus(private val cancelFr: FocusRequester) {
    /**
     * The receiver is a CoroutineScope, but the body neither launches nor suspends.
     */
    suspend fun CoroutineScope.invoke() {
        // A failed focus request is ignored.
        runCatching { cancelFr.requestFocus() }
    }
}

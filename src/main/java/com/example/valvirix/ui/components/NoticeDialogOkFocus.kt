package com.example.valvirix.ui.components

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Requests focus on the OK action, the same pattern as ConfirmDialogCancelFocus.
 */
private class NoticeDialogOkFocus(private val okFr: FocusRequester) {
    suspend fun CoroutineScope.invoke() {
        // A failed focus request is ignored, as in ConfirmDialogCancelFocus.
        runCatching { okFr.requestFocus() }
    }
}

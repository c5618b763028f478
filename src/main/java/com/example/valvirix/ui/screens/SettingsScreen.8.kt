package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import com.example.valvirix.R
import com.example.valvirix.data.Session
import kotlinx.coroutines.launch

/**
 * Full-screen card that imports favorites from a share code; on success
 * the import summary replaces the code entry step.
 */
@Composable
private fun ImportFavoritesOverlay(onDismiss: () -> Unit) {
    var code by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var summary by remember { mutableStateOf<Session.FavImportSummary?>(null) }
    val scope = rememberCoroutineScope()
    val fieldFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        // Requesting focus before the field is attached to the composition throws, so runCatching
        // drops that failure instead of crashing the screen.
        runCatching { fieldFocus.requestFocus() }
    }
    val okFocus = remember { FocusRequester() }
    // Move focus to the OK button once an import succeeded.
    LaunchedEffect(summary?.ok) {
        if (summary?.ok == true) {
            runCatching { okFocus.requestFocus() }
        }
    }
    FavShareCard(onDismiss) {
        val context = LocalContext.current
        val scanForImport = rememberScanForImport()
        fun doImportNow() {
            // The trimmed code is captured before launching, so edits made while the import runs
            // don't change what is imported.
            val c = code.trim()
            scope.launch {
                busy = true
                val result = Session.applyFavoritesImport(
                    c,
                    assumeCloudFlow = false
                )
                busy = false
                summary = result
            }
        }
        FavImportField(
            focus = fieldFocus,
            value = code,
            onChange = { code = it },
            busy = busy,
            onDone = { doImportNow() },
            modifier = Modifier.fillMaxWidth()
        )

        FavImportButtons(
            okFocus = okFocus,
            show = summary?.ok == true,
            onScan = scanForImport,
            onPaste = {
                val pasted = paste()
                if (!pasted.isNullOrBlank()) {
                    // The state write is visible at once, so the doImportNow call below reads the
                    // pasted text rather than the previous value.
                    code = pasted
                    doImportNow()
                } else toast(context, context.getString(R.string.paste_empty))
            },
            onClear = { summary = null },
            onImport = { doImportNow() },
            onCancel = onDismiss,

            summary = summary
        )
    }
}

/*
 * Holds the current toast message in Compose state; null means no toast is shown.
 */
package com.example.valvirix.ui.components

import androidx.compose.runtime.mutableStateOf

internal object ToastHolder {
    val state = mutableStateOf<String?>(null)
    var current: String?
        get() = state.value
        set(v) { state.value = v }
}

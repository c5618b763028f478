package com.example.valvirix.platform

import androidx.compose.runtime.Composable

/**
 * Neither enabled nor onBack is read, so onBack never fires here.
 */
@Composable
fun SystemBackHandler(enabled: Boolean, onBack: () -> Unit) {
    // No system back on desktop; no-op.
}

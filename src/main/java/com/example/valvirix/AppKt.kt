/*
 * Wraps the app's content in the Material 3 theme, while AppContent renders StreameoApp without
 * that theme.
 */
package com.example.valvirix

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Composable
@Preview
fun App() {
    MaterialTheme {
        AppContent()
    }
}

/** The app without its desktop window. */
@Composable
fun AppContent() = StreameoApp()

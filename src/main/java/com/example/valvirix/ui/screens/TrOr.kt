package com.example.valvirix.ui.screens

import androidx.compose.runtime.Composable
import com.example.valvirix.i18n.tr

/** [tr] for [key], or the caller's [fallback] text when the catalog has no text for it. */
@Composable
fun trOr(key: String, fallback: String): String = tr(key).let { if (it == key) fallback else it }

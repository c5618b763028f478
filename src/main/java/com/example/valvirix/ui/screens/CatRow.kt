package com.example.valvirix.ui.screens

/**
 * File-private; as a data class, equal when all three fields match.
 */
private data class CatRow(val label: String, val kind: String, val colorArgb: Long)

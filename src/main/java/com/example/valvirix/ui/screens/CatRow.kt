package com.example.valvirix.ui.screens

/**
 * One category row of the hidden-content screen; as a data class, equal when all three fields
 * match.
 */
internal data class CatRow(val label: String, val kind: String, val colorArgb: Long)

package com.example.valvirix.ui.screens

// A theme choice: its label and its background, line and dot colour values.
internal data class ThemeOpt(val label: String, val bg: Long, val line: Long, val dot: Long)

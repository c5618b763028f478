package com.example.valvirix.ui.screens

/** Onboarding feature entry: glyph, title and description. */
internal data class OnbFeature(val glyph: String, val title: String, val desc: String)

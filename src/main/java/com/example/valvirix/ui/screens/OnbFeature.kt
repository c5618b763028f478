package com.example.valvirix.ui.screens

/** Onboarding feature entry: glyph, title and description. */
private data class OnbFeature(val glyph: String, val title: String, val desc: String)

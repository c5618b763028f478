/*
 * Each constant is a fixed string, and some names differ from their values.
 */
package com.example.valvirix.ui.screens

// Section keys for the Home screen.
object HomeSection {
    /**
     * The stored value is "hero", not "live".
     */
    const val LIVE = "hero"
    const val RESUME_LIVE = "resume_live"
    const val CONTINUE_WATCHING = "continue_watching"
    const val TRENDING = "trending"
    const val NEW_SERIES = "series"
    const val NEW_CATEGORIES = "new_categories"
}

package com.example.valvirix.data

import kotlinx.serialization.Serializable

/**
 * An entry in the local notifications inbox, shown by the bell on Home.
 */
@Serializable
data class AppNotification(
    val id: String,
    val kind: String,       // follow | update | new | tip
    val title: String,
    val body: String,
    val titleId: String? = null,
    val timeSeconds: Long = 0,
    val read: Boolean = false,
    /** Where the notification routes on tap. Null for routeless kinds. */
    val route: String? = null,
    // Optional string-resource keys for the title and body.
    val titleKey: String? = null,
    val bodyKey: String? = null,
    /** Argument for [bodyKey]. */
    val bodyArg: String? = null
) {
    /**
     * Any kind outside the four known values, including other letter case, falls back to the play
     * glyph.
     */
    val glyph: String get() = when (kind) {
        "follow" -> "🔔"
        "update" -> "⬆"
        "new" -> "🆕"
        "tip" -> "✨"
        else -> "▶"
    }
    /**
     * Values are ARGB with alpha 0xFF, so they are fully opaque; Long holds them because they
     * exceed Int's range.
     */
    val accentArgb: Long get() = when (kind) {
        "follow" -> 0xFF6A2CB0
        "update" -> 0xFF1F6FEB
        "new" -> 0xFF128A3E
        "tip" -> 0xFF8A5A00
        else -> 0xFF2A2E38
    }
}

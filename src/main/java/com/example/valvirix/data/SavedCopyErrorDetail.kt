package com.example.valvirix.data

/**
 * Coarse classification of why saving a copy failed, suitable for showing in the UI.
 */
enum class SavedCopyErrorDetail {
    /** No classified failure. */
    NONE,

    /** The saved copy's key could not be read. */
    KEY_UNREADABLE,

    /** The copy's text could not be processed. */
    ENGINE_TEXT,
}

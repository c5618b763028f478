package com.example.valvirix.ui.screens

/**
 * What the poster-wall VOD stage is showing: the folder board, or a concrete flat gallery.
 */
internal sealed interface VodSelection {
    /** The folder board. */
    data object All : VodSelection
    /** The flat poster gallery for a chosen category. */
    data class Of(val label: String) : VodSelection
    /** The flat poster gallery of favorite VOD titles. */
    data object Favorites : VodSelection
    /** The flat poster gallery of watched titles. */
    data object Watched : VodSelection
    /** The flat poster gallery of titles in progress. */
    data object Continue : VodSelection
}

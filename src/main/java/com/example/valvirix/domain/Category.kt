package com.example.valvirix.domain

import kotlinx.serialization.Serializable

/**
 * A browse category as the UI lists it. Repositories address categories by [label]; [isGuide]
 * marks the "TV Guide" entry that opens the guide instead of a channel list.
 */
@Serializable
data class Category(val label: String, val isGuide: Boolean = false) {
    /** Home-content choices are stored under this key; it is the label. */
    val id: String get() = label
}

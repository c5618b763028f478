/*
 * Immutable record of an episode's id, number, title and duration text.
 */
package com.example.valvirix.ui.screens

data class PickerEpisode(
    val id: String,
    val number: Int,
    val title: String,
    val duration: String,
)

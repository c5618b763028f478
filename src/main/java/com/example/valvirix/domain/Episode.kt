/*
 * Holds one episode's display text and viewing state as an immutable value that
 * kotlinx.serialization can encode and decode.
 */
package com.example.valvirix.domain

import kotlinx.serialization.Serializable

/**
 * Decoded input may omit any property that has a default, such as progress, watched or season.
 */
@Serializable
data class Episode(
    val number: Int,
    val title: String,
    val duration: String,
    val synopsis: String,
    val progress: Float = 0f,
    val watched: Boolean = false,
    val streamUrl: String? = null,
    val stillUrl: String? = null,
    val season: Int = 1,
)

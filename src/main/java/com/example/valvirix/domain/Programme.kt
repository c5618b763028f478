/*
 * Serializable schedule entry holding a titled time span, with optional description plus live and
 * archive flags.
 */
package com.example.valvirix.domain

import kotlinx.serialization.Serializable

@Serializable
data class Programme(
    val title: String,
    val start: Long,
    val end: Long,
    val description: String = "",
    val nowPlaying: Boolean = false,
    val hasArchive: Boolean = false,
)

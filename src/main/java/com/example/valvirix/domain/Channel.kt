/*
 * Immutable, serializable value describing one channel.
 */
package com.example.valvirix.domain

import kotlinx.serialization.Serializable

/**
 * Logo and stream URLs default to null, so decoded input may omit them.
 */
@Serializable
data class Channel(
    val id: String,
    val name: String,
    val number: Int,
    val colorArgb: Long,
    val initials: String,
    val category: String,
    val now: String,
    val logoUrl: String? = null,
    val streamUrl: String? = null,
)

/*
 * Serializable PIN and username pair; with no defaults, decoding needs both fields.
 */
package com.example.valvirix.data

import kotlinx.serialization.Serializable

@Serializable
internal data class AccessPinRequest(
    val pin: String,
    val username: String
)

/*
 * Serializable reply carrying a success flag and an optional upload code.
 */
package com.example.valvirix.data

import kotlinx.serialization.Serializable

/**
 * Absent fields decode to their defaults: ok false, uploadCode null.
 */
@Serializable
internal data class ClaimResp(
    val ok: Boolean = false,
    val uploadCode: String? = null,
)

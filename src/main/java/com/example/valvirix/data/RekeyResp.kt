/*
 * Serializable rekey reply; defaults let missing JSON keys decode as false or empty.
 */
package com.example.valvirix.data

import kotlinx.serialization.Serializable

@Serializable
internal data class RekeyResp(
    val ok: Boolean = false,
    val migrated: Boolean = false,
    val uploadCode: String = "",
    val status: String = "",
)

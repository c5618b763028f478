/*
 * Serializable PIN-check reply; a missing pinOk decodes as false, the other two flags as true.
 */
package com.example.valvirix.data

import kotlinx.serialization.Serializable

@Serializable
data class AccessPinResponse(
    val pinOk: Boolean = false,
    val userOk: Boolean = true,
    val enabled: Boolean = true
)

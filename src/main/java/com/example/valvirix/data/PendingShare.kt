/*
 * Holds a serializable code, count and `at` value; each defaults to empty or zero, so JSON missing
 * a field still decodes.
 */
package com.example.valvirix.data

import kotlinx.serialization.Serializable

@Serializable
data class PendingShare(
    val code: String = "",
    val count: Int = 0,
    val at: Long = 0L,
)

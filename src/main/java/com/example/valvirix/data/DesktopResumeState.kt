/*
 * Serializable resume progress holding a total, an optional validator and a done count that starts
 * at zero.
 */
package com.example.valvirix.data

import kotlinx.serialization.Serializable

@Serializable
internal class DesktopResumeState(
    val total: Long,
    val validator: String? = null,
    val done: Long = 0
)

package com.example.valvirix.data

import kotlinx.serialization.Serializable

/**
 * Response body of a sync PUT.
 * @property ok       Whether the write was accepted.
 * @property message  Human-readable detail.
 */
@Serializable
internal data class SyncPutResponse(
    val ok: Boolean = false,
    val message: String = ""
)

/*
 * Holds the body of a serializable sync put request; only deviceId, source, uploadCode and data
 * have no defaults, so callers must supply them.
 */
package com.example.valvirix.data

import kotlinx.serialization.Serializable

@Serializable
data class SyncPutRequest(
    val action: String = "syncPut",
    val appId: String = "streameow",
    val deviceId: String,
    val source: String,
    val uploadCode: String,
    val sourceCanon: String? = null,
    val ackPendingShare: String? = null,
    val data: SyncData
)

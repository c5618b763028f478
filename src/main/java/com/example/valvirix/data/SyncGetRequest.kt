/*
 * Serializable request payload carrying device, source and upload code, with defaults for action,
 * appId and sourceCanon.
 */
package com.example.valvirix.data

import kotlinx.serialization.Serializable

@Serializable
internal data class SyncGetRequest(
    val action: String = "syncGet",
    val appId: String = "streameow",
    val deviceId: String,
    val source: String,
    val uploadCode: String,
    val sourceCanon: String? = null
)

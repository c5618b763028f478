package com.example.valvirix.data

import kotlinx.serialization.Serializable

/**
 * Request body asking the server for the playlists of a device.
 */
@Serializable
internal data class ListReq(
    val action: String = "playlists",
    val appId: String = "streameow",
    val deviceId: String,
    val uploadCode: String
)

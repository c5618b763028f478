/*
 * Serializable request that adds a named URL to a playlist, tied to one device ID and upload code.
 */
package com.example.valvirix.data

import kotlinx.serialization.Serializable

/**
 * Only action and appId have defaults, so callers must supply the other four fields.
 */
@Serializable
data class AddReq(
    val action: String = "playlistAddPublic",
    val appId: String = "streameow",
    val deviceId: String,
    val uploadCode: String,
    val name: String,
    val url: String
)

/*
 * Serializable request body for opening a playlist, with default action and app values.
 */
package com.example.valvirix.data

import kotlinx.serialization.Serializable

/**
 * Callers must supply deviceId, id and uploadCode; pin may stay null.
 */
@Serializable
internal data class OpenReq(
    val action: String = "playlistOpen",
    val appId: String = "streameow",
    val deviceId: String,
    val id: String,
    val uploadCode: String,
    val pin: String? = null
)

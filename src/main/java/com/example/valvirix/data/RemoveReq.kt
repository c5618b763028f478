/*
 * Serializable request body for removing a pinned playlist item; callers must supply deviceId, id
 * and uploadCode, while other fields have defaults.
 */
package com.example.valvirix.data

import kotlinx.serialization.Serializable

@Serializable
data class RemoveReq(
    val action: String = "playlistRemovePinned",
    val appId: String = "streameow",
    val deviceId: String,
    val id: String,
    val uploadCode: String,
    val pin: String? = null
)

/*
 * Serializable request body for copying one playlist from a source device and upload code to a
 * target device and upload code.
 */
package com.example.valvirix.data

import kotlinx.serialization.Serializable

@Serializable internal data class CopyReq(
    val action: String = "playlistCopyPublic",
    val appId: String = "streameow",
    val sourceDeviceId: String,
    val sourceUploadCode: String,
    val playlistId: String,
    val targetDeviceId: String,
    val targetUploadCode: String
)

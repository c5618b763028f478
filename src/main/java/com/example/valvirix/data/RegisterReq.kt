package com.example.valvirix.data

import kotlinx.serialization.Serializable

/**
 * Request body for device registration.
 *
 * kotlinx.serialization omits a property that still holds its default (unless the format
 * asks to encode defaults), so the constant `"action"` / `"appId"` fields are normally not
 * transmitted. `deviceId` and `uploadCode` have no default and are required when decoding.
 */
@Serializable
internal data class RegisterReq(
    val action: String = "deviceRegister",
    val appId: String = "streameow",
    val deviceId: String,
    val uploadCode: String,
)

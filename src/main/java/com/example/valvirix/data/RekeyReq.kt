/*
 * Serializable rekey request; callers pass device IDs and upload code, other fields have defaults.
 */
package com.example.valvirix.data

import kotlinx.serialization.Serializable

@Serializable
internal data class RekeyReq(
    val action: String = "rekeyDevice",
    val appId: String = "streameow",
    val deviceId: String,
    val oldDeviceId: String,
    val uploadCode: String,
    val key: String = "",
)

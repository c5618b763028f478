/*
 * Serializable request body that swaps a device's current upload code for newUploadCode; action
 * and appId default to fixed strings.
 */
package com.example.valvirix.data

import kotlinx.serialization.Serializable

@Serializable internal data class RotateReq(
    val action: String = "uploadCodeRotate",
    val appId: String = "streameow",
    val deviceId: String,
    val uploadCode: String,       // current code
    val newUploadCode: String     // replacement code
)

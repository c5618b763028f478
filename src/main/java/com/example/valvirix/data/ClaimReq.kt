package com.example.valvirix.data

import kotlinx.serialization.Serializable

/** Request to claim an upload code. */
@Serializable
internal data class ClaimReq(
    val action: String = "uploadCodeClaim",
    val appId: String = "streameow",
    val deviceId: String,
    val key: String = "",
)

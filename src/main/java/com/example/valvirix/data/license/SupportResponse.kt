package com.example.valvirix.data.license

import kotlinx.serialization.Serializable

/** Body of the support endpoint's response. */
@Serializable
internal data class SupportResponse(
    val telegram: String = "",
    val telegramChannel: String = "",
)

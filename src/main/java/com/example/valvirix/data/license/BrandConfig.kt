package com.example.valvirix.data.license

import kotlinx.serialization.Serializable

/**
 * White-label branding: the [displayName] shown in the app, the [accentColor]
 * and the [logoLetter]. Each one defaults to an empty string.
 */
@Serializable
data class BrandConfig(
    val displayName: String = "",
    val accentColor: String = "",
    val logoLetter: String = "",
)

/*
 * Serializable license request body: only action and deviceId must be supplied, and every other
 * field has a default.
 */
package com.example.valvirix.data.license

import kotlinx.serialization.Serializable

@Serializable
data class LicenseRequest(
    val action: String,
    val appId: String = "streameow",
    val platform: String = licensePlatformName(),
    val variant: String = "pro",
    val appVersion: String = "1.0.37",
    val deviceId: String,
    val key: String? = null,
    val email: String? = null,
)

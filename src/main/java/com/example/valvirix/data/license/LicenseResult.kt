package com.example.valvirix.data.license

import kotlinx.serialization.Serializable

/**
 * Result of a license check.
 */
@Serializable
data class LicenseResult(
    val status: String = "expired",
    val daysLeft: Int = 0,
    val message: String = "",
    val reason: String = "",
    val key: String = "",
    val brandId: String = "",
    val minVersion: String = "",
    val updateRequired: Boolean = false,
    val updateUrl: String = "",
    val latestVersion: String = "",
    val variant: String = "",
    val noticeId: Long? = null,
    val noticeTitle: String? = null,
    val noticeBody: String? = null,
    val noticeUrl: String? = null,
    val token: String = ""
)

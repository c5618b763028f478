@file:JvmName("LicenseClientKt")

package com.example.valvirix.data.license

import com.example.valvirix.getPlatform
import kotlin.random.Random

const val LICENSE_URL = "https://api.vendor.example/"

const val LICENSE_APP_ID = "YOUR_APP_ID"

const val LICENSE_VARIANT = "pro"

/** App version string. */
const val APP_VERSION = "1.0.37"

/** Purchase page. */
const val PURCHASE_URL = "https://vendor.example/buy"

/** Product website. */
const val SITE_URL = "https://vendor.example"

/** Download page. */
const val DOWNLOAD_URL = "https://vendor.example/download"

/** Privacy-policy URL. */
const val PRIVACY_URL = "https://vendor.example/privacy"

/** Telegram support chat. */
const val TELEGRAM_SUPPORT_URL = "https://t.me/SupportChannel"

/** Telegram news channel. */
const val TELEGRAM_NEWS_URL = "https://t.me/NewsChannel"

/** Trial offline grace: 3 days. */
const val TRIAL_OFFLINE_GRACE_SECONDS = 3L * 24 * 60 * 60

/** Active offline grace: 30 days. */
const val ACTIVE_OFFLINE_GRACE_SECONDS = 30L * 24 * 60 * 60

/**
 * Only these two statuses count as usable; any other status does not.
 */
fun LicenseResult.isUsable(): Boolean = status == "trial" || status == "active"

/** Numeric dotted compare ("0.10.0" > "0.9.26"); missing or non-numeric parts count as 0. */
fun compareVersions(a: String, b: String): Int {
    val pa = a.split('.')
    val pb = b.split('.')
    for (i in 0 until maxOf(pa.size, pb.size)) {
        // Missing or non-numeric parts become 0, so "1.0" equals "1" and "1.0-beta" equals "1".
        val na = pa.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
        val nb = pb.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
        // Returns the difference of the first unequal parts: "1.10" against "1.9" gives 10 - 9 =
        // 1, so only the sign matters.
        if (na != nb) return na - nb
    }
    return 0
}

/** Platform name for the license `platform` field. */
fun licensePlatformName(): String {
    val n = getPlatform().name
    // Any platform name not matched below is reported as "Web".
    return when {
        n.startsWith("Android") -> "Android"
        n.startsWith("iOS") || n.startsWith("iPadOS") -> "iOS"
        n.startsWith("Desktop") -> "Desktop"
        else -> "Web"
    }
}

/**
 * Derives a display handle ("@name") from a t.me link: the last path segment of the URL,
 * ignoring trailing slashes.
 */
fun telegramHandle(url: String): String = "@" + url.trimEnd('/').substringAfterLast('/')

fun generateDeviceId(): String {
    val bytes = Random.nextBytes(16)
    val sb = StringBuilder()
    for (b in bytes) {
        // Bytes are signed; masking maps -1 to 255 so it prints "ff", not "-1".
        val v = b.toInt() and 0xFF
        // Pads values below 16 so each byte takes two digits: 10 gives "0a", and the id is always
        // 32 lowercase hex characters.
        if (v < 0x10) sb.append('0')
        sb.append(v.toString(16))
    }
    return sb.toString()
}

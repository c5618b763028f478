package com.example.valvirix.data

import com.example.valvirix.data.xtream.XtreamCredentials
import kotlinx.serialization.Serializable

/**
 * A saved playlist profile. One of two kinds:
 *  - [kind] == "m3u" : [m3uUrl] holds a direct M3U playlist URL.
 *  - otherwise       : [credentials] holds the Xtream Codes login.
 */
@Serializable
data class Profile(
    val id: String,
    val name: String,
    val kind: String,
    val credentials: XtreamCredentials? = null,
    val m3uUrl: String? = null,
) {
    /**
     * Only the exact lowercase "m3u" kind gives "M3U playlist"; every other kind value is labelled
     * Xtream Codes.
     */
    val subtitle: String
        get() = if (kind == "m3u") "M3U playlist" else "Xtream Codes"
}

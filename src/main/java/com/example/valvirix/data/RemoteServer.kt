/*
 * Holds a remote server's host, its port (80 by default) and an HTTPS flag, which is serialized
 * under the key "https".
 */
package com.example.valvirix.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RemoteServer(
    val host: String = "",
    val port: Int = 80,
    @SerialName("https") val useHttps: Boolean = false,
)

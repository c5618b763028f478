/*
 * Serializable access settings; absent fields decode as disabled with no users or servers.
 */
package com.example.valvirix.data

import kotlinx.serialization.Serializable

@Serializable
data class AccessGate(
    val enabled: Boolean = false,
    val allowedUsers: List<String> = emptyList(),
    val servers: List<RemoteServer> = emptyList()
)

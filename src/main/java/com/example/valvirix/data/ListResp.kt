package com.example.valvirix.data

import kotlinx.serialization.Serializable

/**
 * Response carrying the playlists of a device; both fields fall back to
 * defaults when absent.
 */
@Serializable
internal data class ListResp(
    val ok: Boolean = false,
    val playlists: List<DevicePlaylist> = emptyList()
)

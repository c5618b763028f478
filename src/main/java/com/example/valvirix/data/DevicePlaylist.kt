package com.example.valvirix.data

import kotlinx.serialization.Serializable

/** A playlist the playlists worker keeps for this device; [locked] ones open only with their PIN. */
@Serializable
data class DevicePlaylist(
    val id: String,
    val name: String = "",
    val locked: Boolean = false,
)

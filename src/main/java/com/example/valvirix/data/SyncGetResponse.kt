package com.example.valvirix.data

import kotlinx.serialization.Serializable

/** Answer to a syncGet: the stored data (null when none yet) and a favourites share waiting for it. */
@Serializable
internal data class SyncGetResponse(
    val ok: Boolean = false,
    val data: SyncData? = null,
    val pendingShare: PendingShare? = null,
)

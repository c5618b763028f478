package com.example.valvirix.data

/** Result of [SyncClient.syncGet]: [ok] false on any failure. */
data class SyncPull(
    val ok: Boolean,
    val data: SyncData?,
    val pendingShare: PendingShare? = null,
)

package com.example.valvirix.data

import kotlinx.coroutines.sync.withLock

/** Start / resume downloads. In queue mode, never start more than one at a time. */
internal suspend fun Session.pumpDownloads() {
    // Without queue mode, every queued entry is started; with it, entries start only while nothing
    // is running.
    downloadPumpLock.withLock {
        while (!downloadQueueMode || downloadsRunningCount <= 0) {
            val next = downloads.firstOrNull { it.queued } ?: break
            beginDownloadNow(next)
        }
    }
}

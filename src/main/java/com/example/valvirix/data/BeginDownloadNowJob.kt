package com.example.valvirix.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Runs one download for [row] while this job still owns it, then records the
 * result and lets the queue admit the next download.
 */
suspend fun CoroutineScope.beginDownloadNowJob(row: DownloadItem) {
            // This coroutine's own Job, compared by identity to detect that the row was handed to
            // another job.
            val self = coroutineContext[Job]
            // Claim the job under the lock; bail out if it was replaced or the row
            // is no longer downloading.
            if (!withDownloadsLock {
                    if (Session.downloadJobs[row.id] !== self) return@withDownloadsLock false
                    if (Session.downloadFor(row.id)?.state != "downloading") {
                        Session.downloadJobs.remove(row.id)
                        Session.downloadRates.remove(row.id)
                        return@withDownloadsLock false
                    }
                    true
                }
            ) return

            // Stays false if runDownload throws, so the row is marked failed.
            var finishedClean = false
            try {
                var lastMark = -1L // report progress only when the percentage (or MiB count) changes
                finishedClean = runDownload(row.url, row.path, row.id) { done, total ->
                    val mark = if (total > 0) done * 100 / total else done / (1 shl 20)
                    if (mark != lastMark) {
                        lastMark = mark
                        Session.noteDownloadProgress(row.id, done, total)
                    }
                }
            } finally {
                // Only the job that still owns the row settles its final state.
                val stillOurs = withDownloadsLock {
                    if (Session.downloadJobs[row.id] !== self) return@withDownloadsLock false
                    Session.downloadJobs.remove(row.id)
                    Session.downloadRates.remove(row.id)
                    Session.updateDownload(row.id) {
                        it.copy(state = if (finishedClean) "done" else "failed", speedBytesPerSec = 0L, etaSeconds = -1L)
                    }
                    true
                }
                if (stillOurs) Session.persistDownloads()
                // Called even when ownership was lost, so the queue keeps moving.
                Session.pumpDownloads()
            }
        }

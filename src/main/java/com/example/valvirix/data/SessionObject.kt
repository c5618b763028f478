package com.example.valvirix.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The app's state: what is signed in, what the user chose, and the work that runs in the
 * background. Screens read its Compose-backed properties and call its actions; what survives a
 * restart is kept in [PersistedState] through [PersistenceStore].
 */
object Session {
    // region core: persisted state
    private val store = PersistenceStore()

    /** The state as last saved; every change goes through [updatePersisted]. */
    var persisted by mutableStateOf(PersistedState())
        private set

    /** Applies [change] to the persisted state and saves it. */
    fun updatePersisted(change: (PersistedState) -> PersistedState) {
        persisted = change(persisted)
        store.save(persisted)
    }
    // endregion

    // region start, access, licence, update

    // endregion

    // region sign-in, profiles, refresh, offline

    // endregion

    // region home, navigation

    // endregion

    // region browse, favourites, follows, hidden, kids

    // endregion

    // region details, search, watch progress

    // endregion

    // region playback, downloads
    /** The title playing in the mini player (in the window or in its own floating window). */
    var miniPlayer by mutableStateOf<com.example.valvirix.player.MiniPlayerState?>(null)

    /** Download rows as they stand now; saved with [persistDownloads]. */
    private var liveDownloads by mutableStateOf<List<DownloadItem>?>(null)
    val downloads: List<DownloadItem>
        get() = liveDownloads ?: reconcileDownloadsAtLaunch(persisted.downloads)

    /** Queue mode: one download at a time, the others wait their turn. */
    var downloadQueueMode: Boolean
        get() = persisted.downloadQueueMode
        set(value) {
            updatePersisted { it.copy(downloadQueueMode = value) }
            launchDownloadWork { pumpDownloads() }
        }

    val downloadJobs = java.util.concurrent.ConcurrentHashMap<String, kotlinx.coroutines.Job>()
    val downloadRates = java.util.concurrent.ConcurrentHashMap<String, DownloadRateTracker>()
    internal val downloadPumpLock = kotlinx.coroutines.sync.Mutex()
    val downloadsRunningCount: Int get() = downloads.count { it.state == "downloading" }

    var showDownloadAddress by mutableStateOf(false)
        private set

    fun showDownloadAddressCard(show: Boolean) { showDownloadAddress = show }

    fun downloadFor(id: String): DownloadItem? = downloads.firstOrNull { it.id == id }

    /** A finished row whose saved copy is on disk. */
    fun isDownloaded(id: String): Boolean = downloadFor(id)?.let { it.done && downloadCopyPresent(it) } == true

    fun updateDownload(id: String, change: (DownloadItem) -> DownloadItem) {
        liveDownloads = downloads.map { if (it.id == id) change(it) else it }
    }

    fun persistDownloads() = updatePersisted { it.copy(downloads = downloads) }

    fun noteDownloadProgress(id: String, done: Long, total: Long) {
        val rate = downloadRates[id]?.sample(done) ?: 0L
        updateDownload(id) {
            val size = if (total > 0L) total else it.totalBytes
            it.copy(downloadedBytes = done, totalBytes = size, speedBytesPerSec = rate, etaSeconds = downloadEtaSeconds(size - done, rate))
        }
    }

    /** Starts the job for a queued [row]; called by [pumpDownloads] under its lock. */
    internal fun beginDownloadNow(row: DownloadItem) = withDownloadsLock {
        updateDownload(row.id) { it.copy(state = "downloading") }
        downloadRates[row.id] = DownloadRateTracker()
        val job = launchDownloadWork(lazy = true) { beginDownloadNowJob(row) }
        downloadJobs[row.id] = job
        job.start()
    }

    fun startDownload(t: com.example.valvirix.domain.Title): DownloadStart {
        if (!downloadsSupported() || !canFileDownloadUnder(t)) return DownloadStart.UNSUPPORTED
        val started = when (val plan = planDownloadStart(downloadFor(t.id), t.streamUrl, downloadFreeBytes(), ::downloadCopyPresentPlan)) {
            is DownloadPlan.Refuse -> return plan.result
            DownloadPlan.Resume -> {
                updateDownload(t.id) { it.copy(state = "queued") }
                DownloadStart.RESUMED
            }
            is DownloadPlan.Fresh -> {
                val path = downloadCanonicalPath(t.id) ?: return DownloadStart.UNSUPPORTED
                deleteDownloadFiles(path)
                val row = DownloadItem(
                    id = t.id, title = t.title, posterUrl = t.posterUrl, url = plan.source, path = path,
                    state = "queued", subtitle = downloadSubtitleFor(t),
                )
                liveDownloads = downloads.filter { it.id != t.id } + row
                if (downloadQueueMode && downloadsRunningCount > 0) DownloadStart.QUEUED else DownloadStart.STARTED
            }
        }
        persistDownloads()
        launchDownloadWork { pumpDownloads() }
        return started
    }

    /** Retry of a failed row: the stored link is swapped for the title's fresh one when they name the same file. */
    fun retryDownload(t: com.example.valvirix.domain.Title): DownloadStart {
        val fresh = t.streamUrl
        if (fresh != null) {
            updateDownload(t.id) { if (downloadLinkRefreshable(it.url, fresh)) it.copy(url = fresh) else it }
        }
        return startDownload(t)
    }

    private fun deleteDownloadFiles(path: String) = withDownloadsLock {
        listOf("", ".k", ".p", ".p.tmp").forEach { downloadFileDelete(path + it) }
    }

    private fun cancelDownloadJob(id: String): kotlinx.coroutines.Job? {
        platformCancelBackgroundDownload(id)
        downloadRates.remove(id)
        return downloadJobs.remove(id)?.apply { cancel() }
    }

    /** Removes the row and its files, once a running download has stopped writing. */
    fun deleteDownload(id: String) {
        val row = downloadFor(id) ?: return
        val job = cancelDownloadJob(id)
        liveDownloads = downloads.filter { it.id != id }
        persistDownloads()
        launchDownloadWork {
            job?.join()
            deleteDownloadFiles(downloadCanonicalPath(id) ?: row.path)
            pumpDownloads()
        }
    }

    fun deleteAllDownloads(): DownloadPurgeResult {
        val jobs = downloads.mapNotNull { cancelDownloadJob(it.id) }
        liveDownloads = emptyList()
        persistDownloads()
        val purged = withDownloadsLock { downloadPurgeAll() }
        // A cancelled job may still bank its last bytes: sweep again once it has stopped.
        if (jobs.isNotEmpty()) launchDownloadWork { jobs.forEach { it.join() }; withDownloadsLock { downloadPurgeAll() } }
        return purged
    }
    // endregion

    // region guide, reminders

    // endregion

    // region settings, parental, language

    // endregion

    // region device playlists, sync, favourites sharing

    // endregion

    // region notifications, what's new, onboarding

    // endregion
}

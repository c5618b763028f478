/*
 * Launches a background reload of the profile's catalog from whichever source is saved,
 * credentials first, else an M3U URL, and records the refresh time.
 */
package com.example.valvirix.data

import com.example.valvirix.data.xtream.XtreamCredentials
import com.example.valvirix.platform.nowEpochSeconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Reload this profile's playlist from the server, in the background; [Session.isRefreshing] meanwhile. */
fun Session.refreshCatalog(): Job {
    refreshing = true
    return signInScope.launch { try {
        val creds: XtreamCredentials? = credentials
        val m3u = m3uUrl
        // Captured before sign-in and written back only when that sign-in succeeds.
        val keepHidden = urlHidden
        when {
            creds != null -> if (signIn(creds, autoMode = false)) urlHidden = keepHidden
            m3u != null -> if (signInM3u(m3u, autoMode = false)) urlHidden = keepHidden
        }
        // Stamped even if sign-in failed or no source is saved.
        lastRefreshAt = nowEpochSeconds()
        updatePersisted { it.copy(lastRefreshAt = lastRefreshAt) }
    } finally {
        refreshing = false
    } }
}

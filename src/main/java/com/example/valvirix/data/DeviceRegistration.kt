package com.example.valvirix.data

/** Settles the upload code, loads the device playlists, then pulls and merges
 *  sync once per new upload code. The checking flag is always cleared. */
internal suspend fun ensureDeviceRegistered() {
    try {
        Session.settleUploadCode()                // sign-in state first, paints at once
        Session.refreshDevicePlaylists()
        if (Session.syncSource != null && Session.syncUploadCode != Session.uploadCode) {
            // Recorded before pulling, so a failed pull is not retried until the upload code
            // changes.
            Session.syncUploadCode = Session.uploadCode
            // Sync errors are swallowed so registration still completes.
            runCatching { Session.pullAndMergeSync() }
        }
    } finally {
        Session.setUploadCodeChecking(false)
    }
}

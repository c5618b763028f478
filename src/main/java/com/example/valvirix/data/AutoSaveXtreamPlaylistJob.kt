package com.example.valvirix.data

import com.example.valvirix.data.xtream.XtreamCredentials

import kotlinx.coroutines.CoroutineScope

/**
 * Waits for device registration, then saves the Xtream playlist to the account
 * unless a playlist with the same name (ignoring case) is already there.
 * Failures are swallowed.
 */
suspend fun CoroutineScope.autoSaveXtreamPlaylistJob(
    creds: XtreamCredentials,
    name: String,
    url: String,
) {
    // Wait for registration before reading the upload code needed to add playlists.
    Session.deviceRegistrationJob?.join()
    // Without an upload code nothing can be added, so give up quietly.
    if (Session.uploadCode.isBlank()) return
    runCatching {
        // Refresh first so the duplicate-name check sees the account's current list.
        Session.refreshDevicePlaylists()
        if (Session.devicePlaylists.none { it.name.equals(name, ignoreCase = true) }) {
            if (Session.accountSyncConsent != true) {
                // Without sync consent, keep the credentials for later, but only
                // if they are still the active ones.
                if (Session.credentials == creds) Session.pendingAutoSaveCreds = creds
                return
            }
            val added = Session.playlistsClient.addDevicePlaylist(Session.deviceId, Session.uploadCode, name, url)
            // Refresh again only on success so the local list includes the new entry.
            if (added) Session.refreshDevicePlaylists()
        }
    }
}

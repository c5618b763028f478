package com.example.valvirix.data

import kotlinx.coroutines.delay

/**
 * Push to the sync channel after a short delay, only when the user opted in.
 */
internal suspend fun Session.schedulePush() {
    delay(SYNC_PUSH_DEBOUNCE_MS)
    // Never upload unless the user opted in.
    if (accountSyncConsent != true) return
    runCatching { pushSync() }
}

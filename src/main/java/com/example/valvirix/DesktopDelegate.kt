package com.example.valvirix

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** The desktop app's start work, done once per process while the boot splash shows: the saved
 *  session is restored and the licence checked. */
internal object DesktopDelegate {
    private val lock = Mutex()
    private var done = false

    suspend fun ensureDelegate() = lock.withLock {
        if (!done) {
            restoreSessionAndCheckLicense()
            done = true
        }
    }
}

package com.example.valvirix.data

import java.util.concurrent.CancellationException

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Single-flight memo for a suspending catalog fetch.
 *
 * Concurrent [get] callers share ONE fetch under one lock: a second arrival waits on the mutex and
 * receives the first arrival's list.
 *
 * Caches only non-empty results. Within [COOLDOWN_SEC] of the last attempt, calls do not fetch:
 * they rethrow the last error if that attempt failed, or return an empty list if it came back
 * empty. After the cooldown the next call retries.
 *
 * Callers pass now (epoch seconds), so the memo itself reads no clock.
 */
internal class CatalogMemo<T> {
    private val mutex = Mutex()
    private var value: List<T>? = null
    private var lastAttemptSec: Long = 0
    private var lastError: Throwable? = null

    suspend fun get(nowSec: Long, fetch: suspend () -> List<T>): List<T> = mutex.withLock {
        // Once a non-empty list is cached, it is never fetched again.
        value?.let { return@withLock it }
        // A value of 0 means no attempt has been made yet, so the first call always fetches.
        if (lastAttemptSec > 0 && nowSec - lastAttemptSec < COOLDOWN_SEC) {
            lastError?.let { throw it }
            return@withLock emptyList()
        }
        try {
            fetch().also { fresh ->
                lastAttemptSec = nowSec
                lastError = null
                if (fresh.isNotEmpty()) value = fresh
            }
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            lastAttemptSec = nowSec
            lastError = t
            throw t
        }
    }

    /** The cached value, or null while the lock is held; never fetches. */
    fun peek(): List<T>? = if (mutex.tryLock()) {
        try { value } finally { mutex.unlock() }
    } else {
        null
    }

    private companion object {
        /**
         * Example: an attempt fails at 100; a call at 159 rethrows that error, and a call at 160
         * fetches again.
         */
        const val COOLDOWN_SEC = 60L
    }
}

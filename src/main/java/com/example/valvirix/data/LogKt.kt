package com.example.valvirix.data

import java.util.concurrent.CancellationException

import kotlinx.coroutines.sync.Mutex

/**
 * Runs [block] and wraps its outcome in a [Result], logging a warning on failure.
 */
inline fun <T> catchingLoad(
    tag: String,
    what: String,
    block: () -> T
): Result<T> = try {
    Result.success(block())
} catch (c: CancellationException) {
    // Never swallow coroutine cancellation — let it propagate.
    throw c
} catch (t: Throwable) {
    Log.w(tag, "$what failed", t)
    Result.failure(t)
}

/**
 * Runs [block] while holding the mutex, releasing it afterwards.
 */
private suspend inline fun <R> Mutex.withLockCompat(block: () -> R): R {
    // Acquired outside the try, so a lock cancelled while waiting never unlocks a mutex it does
    // not hold.
    lock()
    try {
        return block()
    } finally {
        unlock()
    }
}

package com.example.valvirix.data

import kotlin.time.TimeMark
import kotlin.time.TimeSource

/**
 * Turns a stream of "bytes written so far" readings into a smoothed bytes-per-second figure,
 * using an exponential moving average.
 *
 * Time comes from [timeSource]. Not thread-safe.
 */
class DownloadRateTracker(
    private val timeSource: TimeSource = TimeSource.Monotonic,
) {
    private var anchor: TimeMark = timeSource.markNow()
    private var anchorBytes = -1L
    private var startBytes = -1L
    private var ema = 0.0

    /**
     * Fold in the cumulative [downloaded] byte count (a monotonic running total) and return the
     * smoothed speed in bytes/second — `0` until motion has been observed.
     */
    fun sample(downloaded: Long): Long {
        val elapsedMs = anchor.elapsedNow().inWholeMilliseconds
        // A first reading, or a total that went backwards, resets the baseline and keeps the
        // current average.
        if (anchorBytes < 0 || downloaded < anchorBytes) {
            anchorBytes = downloaded
            startBytes = downloaded
            anchor = timeSource.markNow()
            return ema.toLong()
        }
        // The anchor stays put, so short gaps merge into one window of at least a second.
        if (elapsedMs < MIN_WINDOW_MS) return ema.toLong()

        val notMovedYet = anchorBytes > startBytes
        val instant = (downloaded - anchorBytes) * 1000.0 / elapsedMs
        anchorBytes = downloaded
        anchor = timeSource.markNow()
        // The window right after a reset is measured but never averaged in.
        if (!notMovedYet) return ema.toLong()

        // The first folded sample seeds the average; after that, 2,000 followed by 1,000 gives
        // 1,600.
        ema = if (ema <= 0.0) instant else ema * SMOOTHING + instant * (1 - SMOOTHING)
        return ema.toLong()
    }

    private companion object {
        /** Don't fold in a window shorter than this. */
        const val MIN_WINDOW_MS = 1_000L

        /** Weight on the running average; the newest sample gets the rest. */
        const val SMOOTHING = 0.6
    }
}

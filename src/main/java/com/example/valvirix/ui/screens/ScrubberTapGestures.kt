package com.example.valvirix.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

// A tap seeks to the matching fraction of the duration.
private suspend fun PointerInputScope.scrubberTapGestures(
    durationMs: Long,
    onSeek: (Long) -> Unit,
) {
    // A tap at x=300 of 1200 px over 60000 ms seeks to 15000 ms.
    detectTapGestures(
        onTap = { pos ->
            if (durationMs > 0) onSeek((pos.x / size.width * durationMs).toLong().coerceAtLeast(0L))
        },
    )
}

package com.example.valvirix.player

/** Tracks whether the mounted player currently has video. */
object PipEligibility {
    /**
     * Plain field, not Compose state, so changes trigger no recomposition.
     */
    var videoActive: Boolean = false
}

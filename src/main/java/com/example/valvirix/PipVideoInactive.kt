package com.example.valvirix

import androidx.compose.runtime.DisposableEffectResult

import com.example.valvirix.player.PipEligibility

// Marks video as inactive for PiP eligibility when its scope leaves composition.
internal class PipVideoInactive : DisposableEffectResult {
    override fun dispose() {
        // Set false on every disposal, whatever the flag held before.
        PipEligibility.videoActive = false
    }
}

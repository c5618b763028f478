/*
 * Exposes the current stream health and a way to trigger a retry.
 */
package com.example.valvirix.ui.components

interface StreamWatchdogController {
    val health: StreamHealth
    fun retry()
}

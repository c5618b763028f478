@file:JvmName("HeldOkGuardKt")

package com.example.valvirix.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import kotlin.time.TimeSource

/**
 * Monotonic, so wall-clock changes cannot stretch or cut the SAFETY_MS window.
 */
private val clockOrigin = TimeSource.Monotonic.markNow()

/**
 * Counts from this file's first load. Only differences between readings are used.
 */
internal fun monotonicMillis(): Long = clockOrigin.elapsedNow().inWholeMilliseconds

/** The app-wide held-OK guard. */
val appHeldOkGuard = HeldOkGuard()

/**
 * Routes key events through [guard] before they reach the children, swallowing
 * those the guard claims.
 */
fun Modifier.swallowHeldOk(guard: HeldOkGuard = appHeldOkGuard): Modifier =
    onPreviewKeyEvent { guard.onKey(it.key, it.type) }

/** Wraps [action] so the app-wide guard is armed before it runs. */
fun claimHeldOk(action: () -> Unit): () -> Unit = { appHeldOkGuard.arm(); action() }

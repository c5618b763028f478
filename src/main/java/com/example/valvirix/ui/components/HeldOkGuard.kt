package com.example.valvirix.ui.components

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType

/**
 * Swallows OK key events that belong to a press held across a screen change,
 * so a held OK does not trigger the newly shown content.
 *
 * - [arm] arms the guard while an OK key is held.
 * - While armed, the events of the held key are swallowed until its key up.
 * - A key down of any non-OK key disarms the guard.
 * - The guard expires after [SAFETY_MS] without OK events.
 */
class HeldOkGuard(private val now: () -> Long = ::monotonicMillis) {

    companion object {
        const val SAFETY_MS = 3_000L
        val OK_KEYS = setOf(Key.DirectionCenter, Key.Enter, Key.NumPadEnter, Key.Spacebar)
    }

    private var heldKey: Key? = null
    private var armed = false
    private var lastOkAt = 0L

    /**
     * Also false once SAFETY_MS has passed since the last OK event, even before onKey clears
     * armed.
     */
    val isArmed: Boolean get() = armed && now() - lastOkAt <= SAFETY_MS

    /** Arms the guard if an OK key has been held recently. */
    fun arm() {
        val t = now()
        // Example: OK down at 1000 ms. arm() at 2500 arms, but arm() at 4500 does nothing.
        if (heldKey != null && t - lastOkAt <= SAFETY_MS) {
            armed = true
            lastOkAt = t
        }
    }

    /** @return true when the event must be swallowed (consumed) by the caller. */
    fun onKey(key: Key, type: KeyEventType): Boolean {
        val t = now()
        if (key !in OK_KEYS) {
            if (type == KeyEventType.KeyDown) armed = false
            return false
        }
        // A stale arm is dropped first, so an old held key cannot claim this event.
        if (armed && t - lastOkAt > SAFETY_MS) armed = false
        // Evaluated before the event updates the held key.
        val claimed = armed && key == heldKey
        when (type) {
            KeyEventType.KeyDown -> {
                if (!claimed) {
                    // An unclaimed OK down starts a new press. It passes through and becomes the
                    // held key.
                    armed = false
                    heldKey = key
                }
            }
            KeyEventType.KeyUp -> {
                if (key == heldKey) heldKey = null
                // The claimed press has ended, so the next OK press reaches the content.
                if (claimed) armed = false
            }
            else -> return false
        }
        // Every OK event restarts the timer, so key repeats of a held OK keep the guard alive.
        lastOkAt = t
        return claimed
    }

    fun reset() {
        heldKey = null
        armed = false
        lastOkAt = 0L
    }
}

/*
 * Animates the scroll forward by step pixels, capped at maxValue: value 950, step 100, max 1000
 * scrolls to 1000.
 */
package com.example.valvirix.ui.components

import androidx.compose.foundation.ScrollState

private class ConsentBodyScrollForward(private val scroll: ScrollState, private val step: Int) {
    suspend fun invoke() { scroll.animateScrollTo((scroll.value + step).coerceAtMost(scroll.maxValue)) }
}

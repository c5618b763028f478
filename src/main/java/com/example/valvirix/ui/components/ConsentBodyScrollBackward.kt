/*
 * Animates the scroll back by step pixels, stopping at the top: value 30, step 100 scrolls to 0.
 */
package com.example.valvirix.ui.components

import androidx.compose.foundation.ScrollState

private class ConsentBodyScrollBackward(private val scroll: ScrollState, private val step: Int) {
    suspend fun invoke() { scroll.animateScrollTo((scroll.value - step).coerceAtLeast(0)) }
}

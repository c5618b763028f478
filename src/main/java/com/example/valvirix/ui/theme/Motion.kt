package com.example.valvirix.ui.theme

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween

/**
 * Motion tokens: named durations and easings instead of inline values at call sites.
 */
object Motion {
    /** Focus pump duration, ms. */
    const val FOCUS_MS = 280
    /** Signature focus "pump" — easeOutExpo: `cubic-bezier(0.16, 1, 0.3, 1)`. */
    val focusEasing: CubicBezierEasing = CubicBezierEasing(0.16f, 1f, 0.3f, 1f)

    /** The focus-pump tween spec. */
    fun <T> focusSpec(): TweenSpec<T> = tween(FOCUS_MS, easing = focusEasing)
}

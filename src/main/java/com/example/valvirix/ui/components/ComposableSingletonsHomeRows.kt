/*
 * Holds one shared composable lambda for lazy lists that draws a 150 by 120 dp ShimmerBox with 14
 * dp rounded corners as a loading placeholder. shimmerItem wraps that content once with
 * composableLambdaInstance, so every item reuses the same instance.
 */
package com.example.valvirix.ui.components

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsHomeRowsKt {

    // Placeholder card shown while a row is loading
    private val shimmerItemContent: @Composable LazyItemScope.(Int) -> Unit = {
        ShimmerBox(
            modifier = Modifier
                .width(150.dp)
                .height(120.dp),
            shape = RoundedCornerShape(14.dp)
        )
    }

    /**
     * The cast turns the returned ComposableLambda back into the LazyItemScope item function type.
     */
    @Suppress("UNCHECKED_CAST")
    internal val shimmerItem: @Composable LazyItemScope.(Int) -> Unit = composableLambdaInstance(
        -215595297, false,
        shimmerItemContent,
    ) as @Composable LazyItemScope.(Int) -> Unit
}

/*
 * Corner-radius tokens, stepping from 10 to 28 dp, plus an oversized pill radius.
 */
package com.example.valvirix.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Corner radii scale.
 */
object Radius {
    val s = 10.dp
    val m = 16.dp
    val l = 22.dp
    val xl = 28.dp
    /**
     * Far larger than most shapes, so their corners round fully.
     */
    val pill = 999.dp
}

/*
 * Defines a file-private circle value: a centre point and a radius.
 */
package com.example.valvirix.ui.components

/**
 * Visible only inside this file.
 */
private data class Bean(val cx: Float, val cy: Float, val r: Float)

/*
 * Serializable row of titles shown under one heading with a shared card shape.
 */
package com.example.valvirix.domain

import kotlinx.serialization.Serializable

@Serializable
data class Rail(
    val title: String,
    val shape: CardShape,
    val items: List<Title>,
)

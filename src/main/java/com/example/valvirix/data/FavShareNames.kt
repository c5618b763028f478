package com.example.valvirix.data

import kotlinx.serialization.Serializable

// Names of the favorites being shared, grouped by content type.
@Serializable
data class FavShareNames(
    val live: List<String> = emptyList(),
    val movies: List<String> = emptyList(),
    val series: List<String> = emptyList(),
)

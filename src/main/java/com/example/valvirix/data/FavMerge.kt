package com.example.valvirix.data

/** Result of a favorites merge. */
data class FavMerge(
    val favorites: Set<String>,       // merged favorites set
    val changedAt: Map<String, Long>, // per-name change timestamps
)

package com.example.valvirix.data

/** How many ids were added vs. were already present. */
data class FavMergeCounts(val added: Int, val already: Int)

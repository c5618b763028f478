package com.example.valvirix.data

// Upper bound for the sample of matches counted for a follow.
const val FOLLOW_SAMPLE_MAX = 12

// Marker for a follow seeded from a favorite (value = that title's id).
fun favoriteSeedMarker(titleId: String): String = "fav:$titleId"

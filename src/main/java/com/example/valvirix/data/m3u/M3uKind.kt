/*
 * Classifies each playlist entry as live stream, movie or series.
 */
package com.example.valvirix.data.m3u

enum class M3uKind {
    LIVE,
    MOVIE,
    SERIES,
}

/*
 * Immutable pairing of a video track's numeric id with its display label.
 */
package com.example.valvirix.player

data class VideoTrack(val id: Int, val label: String)

/*
 * Holds a track's numeric id and display label; equality compares both.
 */
package com.example.valvirix.player

data class MediaTrack(val id: Int, val label: String)

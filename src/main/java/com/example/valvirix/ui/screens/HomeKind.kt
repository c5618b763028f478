/*
 * Kinds of Home content; each key names the slot where category choices are saved.
 */
package com.example.valvirix.ui.screens

internal enum class HomeKind(val key: String,
val labelKey: String) {
  LIVE( "live", "nav_live"),
  MOVIES( "movie", "nav_movies"),
  SERIES( "series", "nav_series"),
}

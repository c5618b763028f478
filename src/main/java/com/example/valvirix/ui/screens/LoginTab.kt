/*
 * Names the three tabs the login screen can switch between.
 */
package com.example.valvirix.ui.screens

internal enum class LoginTab { XTREAM, M3U, PLAYLISTS }

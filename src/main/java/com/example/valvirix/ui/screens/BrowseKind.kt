package com.example.valvirix.ui.screens

/** Which catalog a browse screen shows. */
enum class BrowseKind { MOVIES, SERIES, LIVE }

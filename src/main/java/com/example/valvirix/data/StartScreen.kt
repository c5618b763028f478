package com.example.valvirix.data

/** Which screen the app opens to on launch. */
enum class StartScreen { Home, LiveTv, LastChannel }

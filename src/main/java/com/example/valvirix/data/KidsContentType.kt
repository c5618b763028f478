package com.example.valvirix.data

// ---------- Kids Safe Mode ----------
// The content types browsable in kids mode.
enum class KidsContentType { LIVE, MOVIES, SERIES }

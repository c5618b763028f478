package com.example.valvirix.platform

/** Desktop has no YouTube app to hand off to. */
fun youTubeAppAvailable(): Boolean = false

/**
 * Always false without opening anything, matching youTubeAppAvailable.
 */
fun openInYouTubeApp(videoId: String): Boolean = false

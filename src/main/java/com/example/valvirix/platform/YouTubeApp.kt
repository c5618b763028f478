package com.example.valvirix.platform

/** Web URL for a YouTube video id. */
fun youTubeWatchUrl(videoId: String): String = "https://www.youtube.com/watch?v=$videoId"

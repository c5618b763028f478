package com.example.valvirix.data.m3u

/** The server and login a `get.php` playlist link carries. */
data class XtreamUrl(
    val host: String,
    val port: Int,
    val useHttps: Boolean,
    val username: String,
    val password: String,
)

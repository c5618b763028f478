package com.example.valvirix.data.m3u

/**
 * Where a pasted playlist link should be sent:
 *  - [Xtream]: an Xtream `get.php` link, with server and credentials parsed out of it.
 *  - [Flat]: any other link, kept as a flat M3U URL.
 */
sealed interface M3uRoute {
    data class Xtream(val url: XtreamUrl) : M3uRoute
    /**
     * Any link parseXtreamGetPhp rejects, kept exactly as passed.
     */
    data class Flat(val url: String) : M3uRoute
}

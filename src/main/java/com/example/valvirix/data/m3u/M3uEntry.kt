/*
 * One playlist entry with stream URL and kind; unset season and episode stay zero.
 */
package com.example.valvirix.data.m3u

data class M3uEntry(
    val name: String,
    val url: String,
    val kind: M3uKind,
    val logo: String? = null,
    val group: String? = null,
    val tvgId: String? = null,
    val seriesName: String? = null,
    val season: Int = 0,
    val episode: Int = 0,
)

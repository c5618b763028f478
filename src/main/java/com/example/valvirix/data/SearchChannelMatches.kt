/*
 * Keeps the channels whose normalized name contains the normalized query, preserving their
 * original order.
 */
package com.example.valvirix.data

import com.example.valvirix.data.xtream.Channel

internal fun matchChannels(q: String, all: List<Channel>): List<Channel> {
    val fq = normalizeForMatch(q)
    val names = foldedNamesOf(all) { it.name }
    return all.filterIndexed { i, _ -> names[i].contains(fq, ignoreCase = false) }
}

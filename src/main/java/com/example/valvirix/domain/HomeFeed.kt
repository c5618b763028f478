/*
 * Groups the channel strip, title lists and rails of a feed into one serializable value; every
 * list defaults to empty, so decoding tolerates absent fields.
 */
package com.example.valvirix.domain

import kotlinx.serialization.Serializable

@Serializable
data class HomeFeed(
    val liveStrip: List<Channel> = emptyList(),
    val featuredNewMovies: List<Title> = emptyList(),
    val featuredNewSeries: List<Title> = emptyList(),
    val trendingMovies: List<Title> = emptyList(),
    val newSeries: List<Title> = emptyList(),
    val newMovieCatRows: List<Rail> = emptyList(),
    val newSeriesCatRows: List<Rail> = emptyList(),
    val extraRails: List<Rail> = emptyList(),
) {
    /**
     * True only when all eight lists are empty; one channel in liveStrip alone makes it false.
     */
    val isEmpty: Boolean
        get() = liveStrip.isEmpty() &&
            trendingMovies.isEmpty() &&
            newSeries.isEmpty() &&
            featuredNewMovies.isEmpty() &&
            featuredNewSeries.isEmpty() &&
            newMovieCatRows.isEmpty() &&
            newSeriesCatRows.isEmpty() &&
            extraRails.isEmpty()
}

package com.example.valvirix.ui.screens

/**
 * The poster-wall's sort chips — Featured / Trending / A–Z / Top rated plus the library
 * chips (Favorites / Watched / In progress). [labelKey] is the string key of the chip's label.
 */
internal enum class VodChip(val labelKey: String) {
    ForYou("sort_featured"),
    Trending("sort_trending"),
    AZ("sort_az"),
    TopRated("sort_rated"),
    /**
     * Label keys switch prefix here: sort chips use sort_, library chips use chip_.
     */
    Favorites("chip_favorites"),
    Watched("chip_watched"),
    Continue("chip_continue"),
}

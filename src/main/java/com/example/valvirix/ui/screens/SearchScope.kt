package com.example.valvirix.ui.screens

import com.example.valvirix.data.SearchSlice

/** Which slice the results render: everything, channels, or one of the two VOD libraries. */
internal enum class SearchScope(val labelKey: String, val slice: SearchSlice?) {
    /**
     * All has no slice; each other scope maps to exactly one SearchSlice.
     */
    All("search_scope_all", null),
    Channels("search_scope_channels", SearchSlice.Channels),
    Movies("search_scope_movies", SearchSlice.Movies),
    Series("search_scope_series", SearchSlice.Series),
}

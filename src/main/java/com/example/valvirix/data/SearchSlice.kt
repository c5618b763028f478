package com.example.valvirix.data

/**
 * Which slice of the catalog a search result belongs to.
 */
enum class SearchSlice {
    /**
     * Declaration order fixes each entry's ordinal and its position in entries.
     */
    Movies,
    Series,
    Channels,
}

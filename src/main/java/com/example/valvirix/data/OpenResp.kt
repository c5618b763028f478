package com.example.valvirix.data

import kotlinx.serialization.Serializable

// Response to opening a source. Every field is optional when decoded and falls
// back to its default when absent.
@Serializable
data class OpenResp(
    val ok: Boolean = false,
    val name: String = "",
    val url: String = "",
    val locked: Boolean = false,
    val message: String = "",
    val hiddenLiveCategories: List<String> = emptyList(),
    val epgUrl: String = "",
)

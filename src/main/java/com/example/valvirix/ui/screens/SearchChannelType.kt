package com.example.valvirix.ui.screens

import com.example.valvirix.domain.Channel

internal class SearchChannelType(private val items: List<Channel>) : (Int) -> Any? {
    // No content type is used; the item lookup still runs.
    override fun invoke(index: Int): Any? {
        // The lookup makes an index outside items throw.
        items[index]
        return null
    }
}

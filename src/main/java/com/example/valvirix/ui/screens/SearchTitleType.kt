package com.example.valvirix.ui.screens

import com.example.valvirix.domain.Title

internal class SearchTitleType(private val items: List<Title>) : (Int) -> Any? {
    // No content type is used; the item lookup still runs.
    override fun invoke(index: Int): Any? {
        // The lookup makes an index outside items throw.
        items[index]
        return null
    }
}

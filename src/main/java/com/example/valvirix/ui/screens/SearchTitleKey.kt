/*
 * Adapts a key function taking index and title into an index-only key lambda.
 */
package com.example.valvirix.ui.screens

import com.example.valvirix.domain.Title

internal class SearchTitleKey(
    private val key: (Int, Title) -> Any,
    private val items: List<Title>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}

/*
 * Adapts a key function taking index and channel into an index-only key lambda.
 */
package com.example.valvirix.ui.screens

import com.example.valvirix.domain.Channel

internal class SearchChannelKey(
    private val key: (Int, Channel) -> Any,
    private val items: List<Channel>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}

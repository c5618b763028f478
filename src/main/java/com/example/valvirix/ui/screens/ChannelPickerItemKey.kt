/*
 * Turns an index into a key by passing it and its item to key.
 */
package com.example.valvirix.ui.screens

internal class ChannelPickerItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(index, items[index])
}

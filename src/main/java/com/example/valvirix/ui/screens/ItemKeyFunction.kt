package com.example.valvirix.ui.screens

/**
 * A `(Int) -> Any?` that resolves the key of the item at the given index in the backing list.
 */
class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; key receives the item itself, possibly null.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}

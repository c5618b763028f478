/*
 * Gives every index a null content type, after reading the item there.
 */
package com.example.valvirix.ui.screens

internal class EpisodePickerContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}

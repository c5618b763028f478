package com.example.valvirix.ui.screens

/** Default per-item lambda that yields no value for any item. */
object NullItemKey : (Any?) -> Any? {
    /**
     * Gives null for every item, so every item gets the same result.
     */
    override fun invoke(item: Any?): Any? = null
}

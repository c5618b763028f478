/*
 * Function object that returns null for every item it receives.
 */
package com.example.valvirix.ui.screens

object RemindersNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

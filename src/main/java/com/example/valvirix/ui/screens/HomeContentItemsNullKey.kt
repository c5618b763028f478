/*
 * Returns null for every argument, whatever its type.
 */
package com.example.valvirix.ui.screens

object HomeContentItemsNullKey : Function1<Any?, Void?> {
        override fun invoke(it: Any?): Void? = null
    }

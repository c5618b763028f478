/*
 * Passes items[index] to key, so a row's key is looked up by list index.
 */
package com.example.valvirix.ui.screens

import com.example.valvirix.domain.Category

internal class HomeContentItemsKey(private val key: Function1<Any?, Any>, private val items: List<Category>) :
    Function1<Int, Any> {
    public operator override fun invoke(index: Int): Any = key(items[index])
    }

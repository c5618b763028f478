/*
 * Passes items[index] to contentType, so the content type is given by list index.
 */
package com.example.valvirix.ui.screens

import com.example.valvirix.domain.Category

internal class HomeContentItemsContentType(private val contentType: Function1<Any?, Any?>, private val items: List<Category>) :
    Function1<Int, Any?> {
    public operator override fun invoke(index: Int): Any? = contentType(items[index])
    }

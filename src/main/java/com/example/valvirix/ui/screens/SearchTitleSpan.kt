/*
 * Adapts a span function that also receives the title into the grid's (scope, index) span lambda,
 * looking the title up by index.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.example.valvirix.domain.Title

internal class SearchTitleSpan(
    private val span: (LazyGridItemSpanScope, Int, Title) -> GridItemSpan,
    private val items: List<Title>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int) = span(scope, index, items[index])
}

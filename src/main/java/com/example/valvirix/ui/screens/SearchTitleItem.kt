/*
 * Renders one title search result as a grid poster, looked up by index in items. Opening goes
 * through SearchTitleOpener, which records a non-blank query before calling onOpen. Index 0 takes
 * the first-result focus requester only when railed is false. The opener is remembered per
 * callback and title.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.example.valvirix.domain.Title

internal class SearchTitleItem(
    private val items: List<Title>,
    private val railed: Boolean,
    private val firstResult: FocusRequester,
    private val onOpen: (Title) -> Unit,
    private val queryDelegate: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val t = items[index]
        GridPoster(
            t,
            modifier = if (index == 0 && !railed) Modifier.focusRequester(firstResult) else Modifier,
            onOpen = remember(onOpen, t) { SearchTitleOpener(onOpen, t, queryDelegate) },
        )
    }
}

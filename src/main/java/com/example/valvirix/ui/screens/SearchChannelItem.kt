/*
 * Renders one channel search result as a card inside a lazy grid, looked up by index in items. The
 * card's open action goes through SearchChannelOpener, so a non-blank query is recorded before the
 * channel opens. Only the item at index 0 gets the first-result focus requester.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.example.valvirix.domain.Channel
import com.example.valvirix.ui.components.ChannelCard

internal class SearchChannelItem(
    private val items: List<Channel>,
    private val onOpenChannel: (Channel) -> Unit,
    private val compact: Boolean,
    private val firstResult: FocusRequester,
    private val queryDelegate: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val ch = items[index]
        // The opener is remembered per callback only, but it reads the query state when clicked,
        // so later text edits are still seen.
        ChannelCard(
            ch,
            remember(onOpenChannel) { SearchChannelOpener(onOpenChannel, queryDelegate) },
            compact = compact,
            modifier = if (index == 0) Modifier.focusRequester(firstResult) else Modifier,
        )
    }
}

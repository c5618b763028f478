/*
 * Wraps a channel-open callback so that a non-blank search query is recorded in Session before the
 * channel is opened.
 */
package com.example.valvirix.ui.screens

import androidx.compose.runtime.MutableState
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Channel

internal class SearchChannelOpener(
    private val onOpenChannel: (Channel) -> Unit,
    private val queryDelegate: MutableState<String>,
) : (Channel) -> Unit {
    override fun invoke(ch: Channel) {
        if (queryDelegate.value.isNotBlank()) Session.recordSearch(queryDelegate.value)
        onOpenChannel(ch)
    }
}

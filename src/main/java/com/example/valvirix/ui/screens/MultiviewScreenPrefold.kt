package com.example.valvirix.ui.screens

import com.example.valvirix.data.FoldedList
import com.example.valvirix.domain.Channel

/**
 * Pre-folds the picker channels, keyed by channel name.
 */
suspend fun prefoldChannels(list: List<Channel>): FoldedList<Channel> =
    FoldedList(list) { it.name }.prefold()

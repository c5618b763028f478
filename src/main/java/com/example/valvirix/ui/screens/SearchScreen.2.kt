package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Title

/**
 * Writing .value is a snapshot state write, so composables reading this state recompose after each
 * setter here.
 */
private fun setGridHasFocus(gridHasFocusDelegate: MutableState<Boolean>, z: Boolean) {
    gridHasFocusDelegate.value = z
}

private fun getTitlesFor(titlesForDelegate: MutableState<String>): String {
    return titlesForDelegate.value
}

private fun setTitlesFor(titlesForDelegate: MutableState<String>, s: String) {
    titlesForDelegate.value = s
}

private fun getChannelsFor(channelsForDelegate: MutableState<String>): String {
    return channelsForDelegate.value
}

private fun setChannelsFor(channelsForDelegate: MutableState<String>, s: String) {
    channelsForDelegate.value = s
}

private fun getTitlesResult(titlesResultDelegate: State<List<Title>>): List<Title> {
    return titlesResultDelegate.value
}

private fun getChannelsResult(channelsResultDelegate: State<List<Channel>>): List<Channel> {
    return channelsResultDelegate.value
}

private fun getLastTitles(lastTitlesDelegate: MutableState<List<Title>>): List<Title> {
    return lastTitlesDelegate.value
}

private fun setLastTitles(lastTitlesDelegate: MutableState<List<Title>>, list: List<Title>) {
    lastTitlesDelegate.value = list
}

private fun getLastChannels(lastChannelsDelegate: MutableState<List<Channel>>): List<Channel> {
    return lastChannelsDelegate.value
}

private fun setLastChannels(lastChannelsDelegate: MutableState<List<Channel>>, list: List<Channel>) {
    lastChannelsDelegate.value = list
}

internal fun getLandFor(landForDelegate: MutableState<String>): String {
    return landForDelegate.value
}

private fun setLandFor(landForDelegate: MutableState<String>, s: String) {
    landForDelegate.value = s
}

private fun isParked(parkedDelegate: MutableState<Boolean>): Boolean {
    return parkedDelegate.value
}

private fun setParked(parkedDelegate: MutableState<Boolean>, z: Boolean) {
    parkedDelegate.value = z
}

internal fun isEditing(editingDelegate: MutableState<Boolean>): Boolean {
    return editingDelegate.value
}

private fun setEditing(editingDelegate: MutableState<Boolean>, z: Boolean) {
    editingDelegate.value = z
}

private fun isWrapFocused(wrapFocusedDelegate: State<Boolean>): Boolean {
    return wrapFocusedDelegate.value
}

/* Default channel-open callback: does nothing. */
private fun ignoreChannel(it: Channel) {
    return
}

/* Tracks whether the parking spot currently holds focus. */
private fun onParkFocusChanged(
    parkedDelegate: MutableState<Boolean>,
    it: FocusState,
) {
    // isFocused is true only while the parking spot itself holds focus, not a child of it.
    setParked(parkedDelegate, it.isFocused)
}

private fun selectScope(s: SearchScope, scopeDelegate: MutableState<SearchScope>) {
    setScope(scopeDelegate, s)
}

/* Picking a suggested term: a remote pick remembers the term to land on and moves focus
 * to the chip row; otherwise the soft keyboard is hidden. Either way the term becomes the query. */
private fun onSuggestionPicked(
    remote: Boolean,
    term: String,
    thisRow: RowScope,
    softKeyboard: SoftwareKeyboardController?,
    landForDelegate: MutableState<String>,
    chipPark: FocusRequester,
    queryDelegate: MutableState<String>,
) {
    if (remote) {
        setLandFor(landForDelegate, term)
        // requestFocus throws when chipPark is not yet attached to any node. runCatching drops
        // that failure so the term is still applied below.
        thisRow.runCatching { chipPark.requestFocus() }
    } else {
        softKeyboard?.hide()
    }
    // This runs on both branches and after the focus request, so the query updates even when the
    // focus move fails.
    setQuery(queryDelegate, term)
}

private fun openChannelFromSearch(
    onOpenChannel: (Channel) -> Unit,
    queryDelegate: MutableState<String>,
    ch: Channel,
) {
    // Blank or whitespace-only queries are never recorded, but the open callback runs either way.
    if (getQuery(queryDelegate).isNotBlank()) Session.recordSearch(getQuery(queryDelegate))
    onOpenChannel(ch)
}

/* Fixed number of static cells: 9 on a compact layout, 12 otherwise. */
private fun placeholderItems(compact: Boolean, grid: LazyGridScope) {
    grid.items(if (compact) 9 else 12) {
        // Each cell's height follows its width at 16:9, so a 320-wide cell is 180 tall.
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.DarkGray))
    }
}

private fun channelItems(
    channelResults: List<Channel>,
    onOpenChannel: (Channel) -> Unit,
    compact: Boolean,
    firstResult: FocusRequester,
    queryDelegate: MutableState<String>,
    grid: LazyGridScope,
) {
    // Only the first card carries firstResult. With an empty list, no node holds that requester.
    grid.itemsIndexed(channelResults) { index, ch ->
        ChannelResultCard(
            channel = ch,
            compact = compact,
            modifier = if (index == 0) Modifier.focusRequester(firstResult) else Modifier,
            onClick = {
                if (getQuery(queryDelegate).isNotBlank()) Session.recordSearch(getQuery(queryDelegate))
                onOpenChannel(ch)
            },
        )
    }
}

private fun titleItems(
    scoped: List<Title>,
    railed: Boolean,
    firstResult: FocusRequester,
    onOpen: (Title) -> Unit,
    queryDelegate: MutableState<String>,
    grid: LazyGridScope,
) {
    // Only the first title card carries firstResult. An empty list leaves the requester
    // unattached.
    grid.itemsIndexed(scoped) { index, title ->
        TitleResultCard(
            title = title,
            railed = railed,
            modifier = if (index == 0) Modifier.focusRequester(firstResult) else Modifier,
            onClick = {
                if (getQuery(queryDelegate).isNotBlank()) Session.recordSearch(getQuery(queryDelegate))
                onOpen(title)
            },
        )
    }
}

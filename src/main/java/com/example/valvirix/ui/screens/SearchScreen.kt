/*
 * Shows a search screen over titles and live channels. SearchScreen keeps the query, scope, focus
 * and landing state in remembered MutableState holders and runs two produceState searches keyed on
 * the trimmed query. It derives the loading, scope-filtered and empty flags from their results and
 * hands everything to searchBody, which draws the chips, the recent terms, the channel rail and
 * the grid. On TV, a key grid writes into the same query state. An editing flag gates whether the
 * text field can take focus and keeps TvInput's text session in step. A remote pick stores a
 * landing term, which the results grid consumes to scroll back to its first row and then clears.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import com.example.valvirix.data.truncatedSlices
import com.example.valvirix.data.warmSearchIndexQuietly
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.LocalIsTv
import com.example.valvirix.ui.components.stagePad
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.SearchSlice
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Title
import com.example.valvirix.i18n.tr
import com.example.valvirix.platform.TvInput
import com.example.valvirix.ui.components.ChannelRow
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.TitleArt
import com.example.valvirix.ui.components.TvKeyGrid
import com.example.valvirix.ui.components.inlineKeyHeight
import com.example.valvirix.ui.components.tvKeyGridRows
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * Search over the catalogue and the live channels: a query field (with a key grid on TV), scope
 * chips, recent searches while the query is empty, and the results of the chosen scope.
 */
@Composable
fun SearchScreen(onOpenTitle: (Title) -> Unit, onOpenChannel: (Channel) -> Unit = ::ignoreChannel) {
    // Holds the raw text as typed, spaces included; the field and its hint read this, while both
    // searches use the trimmed copy below.
    val queryState = remember { mutableStateOf("") }
    val scopeState = remember { mutableStateOf(SearchScope.All) }
    // Non-empty only between a remote pick of a recent term and the moment resultsContentEffect
    // scrolls the grid to the top and clears it again.
    val landForState = remember { mutableStateOf("") }
    // Written by onParkFocusChanged whenever focus on the selected scope chip changes, so it is
    // true while that chip itself is focused.
    val chipParked = remember { mutableStateOf(false) }
    // True while a TV text session is open; the key grid's onEdit sets it, and the text field
    // clears it when it loses focus.
    val editing = remember { mutableStateOf(false) }
    val gridHasFocus = remember { mutableStateOf(false) }
    // These two record the query each search last finished for, so comparing them with the current
    // query tells whether either list is stale.
    val titlesFor = remember { mutableStateOf("") }
    val channelsFor = remember { mutableStateOf("") }
    // Three focus targets: firstResult goes to the first channel in the rail or the first title
    // card, chipPark to the selected scope chip, and gridFirst is handed to the key grid.
    val firstResult = remember { FocusRequester() }
    val chipPark = remember { FocusRequester() }
    val gridFirst = remember { FocusRequester() }
    val softKeyboard = LocalSoftwareKeyboardController.current
    val compact = LocalIsCompact.current
    val remote = LocalIsTv.current
    // Trimming means "dune " and "dune" key the same search, so a trailing space does not restart
    // the requests.
    val query = readQuery(queryState).trim()
    // The catalogue pool is fetched once, ahead of the first query.
    LaunchedEffect(Unit) { if (!Session.searchIndexReady) Session.warmSearchIndexQuietly() }
    // Each result list follows the query (a newer query cancels the older search); a failure finds nothing.
    val titlesResult = produceState(emptyList<Title>(), query) {
        // An empty query gives an empty list without calling the repository; any thrown failure
        // also turns into an empty list.
        value = if (query.isEmpty()) emptyList() else runCatching { Session.repository.search(query) }.getOrDefault(emptyList())
        // The query is recorded after value is set, so the loading flag cannot clear before the
        // matching list is in place.
        setTitlesFor(titlesFor, query)
    }
    val channelsResult = produceState(emptyList<Channel>(), query) {
        // Same pattern as the titles search, with its own marker, so each list clears its half of
        // the loading flag independently.
        value = if (query.isEmpty()) emptyList() else runCatching { Session.repository.searchChannels(query) }.getOrDefault(emptyList())
        setChannelsFor(channelsFor, query)
    }
    // For example, while "a" becomes "ab", titlesFor still holds "a", so loading stays true until
    // both searches have reported "ab". At start both markers and the query are "", so nothing is
    // loading.
    val loading = getTitlesFor(titlesFor) != query || getChannelsFor(channelsFor) != query
    val results = getTitlesResult(titlesResult)
    val channelResults = getChannelsResult(channelsResult)
    val scope = readScope(scopeState)
    // The Channels scope falls through to else and keeps every title, but searchBody shows a
    // channel-only grid for that scope, so these titles are not drawn there.
    val scoped = when (scope) {
        SearchScope.Movies -> results.filter { !it.isSeries }
        SearchScope.Series -> results.filter { it.isSeries }
        else -> results
    }
    // In the All scope, channel hits alone keep the empty state away; in the other scopes only the
    // filtered titles count, and the state never shows while loading.
    val nothingToShow = !loading && scoped.isEmpty() && (scope != SearchScope.All || channelResults.isEmpty())
    // The union of both lists' truncated slices; the scope chips read it to decide whether a count
    // gets a "+".
    val truncated = results.truncatedSlices() + channelResults.truncatedSlices()

    Column(Modifier.fillMaxSize().padding(start = stagePad(), end = stagePad(), top = 60.dp)) {
        Box(
            Modifier.fillMaxWidth().padding(bottom = 14.dp).clip(RoundedCornerShape(Radius.m))
                .background(Tokens.materialFill).padding(horizontal = 16.dp, vertical = 13.dp),
        ) {
            // The hint sits in the same Box as the field, so it is drawn beneath it and shows only
            // while the raw text is empty.
            if (readQuery(queryState).isEmpty()) Text(trOr("search_hint", "Search titles and channels"), color = Tokens.text3, fontSize = 16.sp)
            BasicTextField(
                value = readQuery(queryState),
                onValueChange = { onQueryChanged(queryState, it) },
                textStyle = TextStyle(color = Tokens.white, fontSize = 16.sp),
                cursorBrush = SolidColor(Tokens.accent),
                singleLine = true,
                modifier = Modifier.fillMaxWidth().then(
                    if (remote) Modifier.focusProperties { editingFocusProperties(editing) }
                        .onFocusChanged { onEditFieldFocusChanged(editing, it) } else Modifier
                ),
            )
        }
        if (remote) {
            // Keyed on the editing value, so each change disposes the old effect (session off)
            // before the new one applies. Leaving composition, or remote turning false, also ends
            // the session.
            DisposableEffect(isEditing(editing)) { SearchScreenEditingDisposer(editing) }
            BoxWithConstraints(Modifier.fillMaxWidth().heightIn(max = 260.dp).padding(bottom = 14.dp)) {
                // keysFirst is true only while nothing is typed and focus is not already inside
                // the grid.
                GridContent(gridFirst, readQuery(queryState).isEmpty() && !readGridHasFocus(gridHasFocus), queryState, gridHasFocus, editing)
            }
        }
        // The loading flag passed on is false for an empty query. coldIndex is true only when a
        // query exists but the search index is not ready yet.
        searchBody(
            query, scope, results, channelResults, truncated, loading && query.isNotEmpty(),
            query.isNotEmpty() && !Session.searchIndexReady, nothingToShow, compact, remote, scoped,
            getLandFor(landForState), onOpenTitle, onOpenChannel, firstResult, chipPark, softKeyboard,
            queryState, scopeState, landForState, chipParked,
        )
    }
}

/** After a pick made with the remote, the results grid starts again at its first row. */
private suspend fun resultsContentEffect(gridState: LazyGridState, landForState: MutableState<String>) {
    // An empty landing term means there is nothing to do. Clearing it below changes the
    // LaunchedEffect key, so the effect relaunches once and exits here.
    if (getLandFor(landForState).isEmpty()) return
    // Scrolls before clearing, so a recomposition in between still sees the pending term.
    gridState.scrollToItem(0)
    setLandFor(landForState, "")
}

/**
 * Unlike the other accessors, this one is public.
 */
fun readQuery(queryDelegate: MutableState<String>): String {
    return queryDelegate.value
}

private fun writeQuery(queryDelegate: MutableState<String>, s: String) {
    queryDelegate.value = s
}

private fun readScope(scopeDelegate: MutableState<SearchScope>): SearchScope {
    return scopeDelegate.value
}

private fun writeScope(scopeDelegate: MutableState<SearchScope>, scope: SearchScope) {
    scopeDelegate.value = scope
}

private fun readGridHasFocus(gridHasFocusDelegate: MutableState<Boolean>): Boolean {
    return gridHasFocusDelegate.value
}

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

/**
 * Internal rather than private, like isEditing below.
 */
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
    // Uses isFocused, which is true for the chip itself only and not for any descendant.
    setParked(parkedDelegate, it.isFocused)
}

private fun selectScope(s: SearchScope, scopeDelegate: MutableState<SearchScope>) {
    writeScope(scopeDelegate, s)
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
    // Remote pick: the landing term is stored so the results grid scrolls to the top, and focus
    // moves to the selected scope chip instead of staying on the history row.
    if (remote) {
        setLandFor(landForDelegate, term)
        // requestFocus throws when the requester is not attached to a composed node, so
        // runCatching swallows that case. The RowScope serves only as the receiver of runCatching.
        thisRow.runCatching { chipPark.requestFocus() }
    } else {
        // Touch pick: the soft keyboard is hidden so the results are not covered; a missing
        // controller is skipped.
        softKeyboard?.hide()
    }
    // Written last, so the new query starts both searches once the landing state is already set.
    writeQuery(queryDelegate, term)
}

private fun openChannelFromSearch(
    onOpenChannel: (Channel) -> Unit,
    queryDelegate: MutableState<String>,
    ch: Channel,
) {
    // Only a non-blank query is recorded, and the raw text is recorded untrimmed before the
    // channel opens.
    if (readQuery(queryDelegate).isNotBlank()) Session.recordSearch(readQuery(queryDelegate))
    onOpenChannel(ch)
}

/* Fixed number of static cells: 9 on a compact layout, 12 otherwise. */
private fun placeholderItems(compact: Boolean, grid: LazyGridScope) {
    // Grey 16:9 tiles stand in for results while the index warms. The count matches the grid
    // columns, giving three rows of 3 on compact layouts and three rows of 4 otherwise.
    grid.items(if (compact) 9 else 12) {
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
    // Each cell is drawn by invoking the lambda that SearchChannelItem returns, with the grid item
    // scope and the index.
    grid.items(channelResults.size, contentType = SearchChannelType(channelResults)) { index ->
        SearchChannelItem(channelResults, onOpenChannel, compact, firstResult, queryDelegate)(this, index)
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
    // Only the first title card carries firstResult, and only when no channel rail holds it. An
    // empty list leaves the requester unattached.
    grid.items(scoped.size, contentType = SearchTitleType(scoped)) { index ->
        SearchTitleItem(scoped, railed, firstResult, onOpen, queryDelegate)(this, index)
    }
}

// This part of the search screen body lays out the scope chips, the recent-search
// row, the channel rail, the heading and the results grid or empty state.
// Members used here and declared elsewhere in the file:
//   @Composable fun SearchChip(label: String, onRemove: (() -> Unit)? = null, onClick: () -> Unit)
//   @Composable fun ScopeChip(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit)
//   @Composable fun SearchEmpty(modifier: Modifier)
//   fun onParkFocusChanged(parkedState: MutableState<Boolean>, focus: FocusState)
//   fun selectScope(scope: SearchScope, scopeState: MutableState<SearchScope>)
//   fun onSuggestionPicked(remote: Boolean, term: String, rowScope: RowScope, softKeyboard: SoftwareKeyboardController?, landForState: MutableState<String>, chipPark: FocusRequester, queryState: MutableState<String>)
//   fun openChannelFromSearch(onOpenChannel: (Channel) -> Unit, queryState: MutableState<String>, channel: Channel)
//   fun placeholderItems(compact: Boolean, grid: LazyGridScope)
//   fun channelItems(channelResults: List<Channel>, onOpenChannel: (Channel) -> Unit, compact: Boolean, firstResult: FocusRequester, queryState: MutableState<String>, grid: LazyGridScope)
//   fun titleItems(scoped: List<Title>, railed: Boolean, firstResult: FocusRequester, onOpen: (Title) -> Unit, queryState: MutableState<String>, grid: LazyGridScope)
//   suspend fun resultsContentEffect(gridState: LazyGridState, landForState: MutableState<String>)
@Composable
private fun ColumnScope.searchBody(
    query: String,
    scope: SearchScope,
    results: List<Title>,
    channelResults: List<Channel>,
    truncated: Set<SearchSlice>,
    loading: Boolean,
    coldIndex: Boolean,
    nothingToShow: Boolean,
    compact: Boolean,
    remote: Boolean,
    scoped: List<Title>,
    landFor: String,
    onOpen: (Title) -> Unit,
    onOpenChannel: (Channel) -> Unit,
    firstResult: FocusRequester,
    chipPark: FocusRequester,
    softKeyboard: SoftwareKeyboardController?,
    queryState: MutableState<String>,
    scopeState: MutableState<SearchScope>,
    landForState: MutableState<String>,
    chipParked: MutableState<Boolean>,
) {
        // The chips scroll sideways, so every scope stays reachable on narrow screens.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                .padding(bottom = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            // One chip per enum entry, in declaration order.
            SearchScope.entries.forEach { s ->
                // Per-scope result count, shown once a query has finished loading.
                val count = if (query.isNotBlank() && !loading) when (s) {
                    SearchScope.Movies -> results.count { !it.isSeries }
                    SearchScope.Series -> results.count { it.isSeries }
                    // All counts channels plus every title, matching what the All scope shows as
                    // rail plus grid.
                    SearchScope.All -> channelResults.size + results.size
                    SearchScope.Channels -> channelResults.size
                } else null
                // A scope without its own slice counts as cut off if any slice is.
                val slice = s.slice
                // For example, if a scope's slice is in truncated, a count of 12 becomes "12+".
                // All has no slice of its own, so it gets the "+" when any slice was cut.
                val moreHidden = if (slice == null) truncated.isNotEmpty() else truncated.contains(slice)
                // With count 12 and moreHidden true, the suffix is " · 12+"; with no count it is
                // empty.
                val suffix = when {
                    count == null -> ""
                    else -> " · $count${if (moreHidden) "+" else ""}"
                }
                // Only the selected chip carries chipPark and the focus listener, so a remote pick
                // always lands on the current scope.
                ScopeChip(tr(s.labelKey) + suffix, s == scope,
                    modifier = if (s == scope) Modifier.focusRequester(chipPark)
                        .onFocusChanged { onParkFocusChanged(chipParked, it) } else Modifier,
                    onClick = { selectScope(s, scopeState) })
            }
        }

        // Recent searches, shown only while the query is blank. The chip's ×
        // forgets that term; "Clear" wipes the history.
        val history = Session.searchHistory
        // Checked with isBlank, so a query of only spaces still shows the history.
        if (query.isBlank() && history.isNotEmpty()) {
            Text(tr("search_recent"), color = Tokens.text3, style = Type.overline,
                modifier = Modifier.padding(bottom = 10.dp))
            Row(
                Modifier.horizontalScroll(rememberScrollState()).padding(bottom = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Each term gets a remove action that forgets just that term; its click re-runs
                // the term through onSuggestionPicked.
                history.forEach { term ->
                    SearchChip(term, onRemove = { Session.removeSearch(term) },
                        onClick = { onSuggestionPicked(remote, term, this@Row, softKeyboard, landForState, chipPark, queryState) })
                }
                // The trailing chip has no remove action, so it renders without the × button.
                SearchChip(tr("search_clear"),
                    onClick = { Session.clearSearchHistory() })
            }
        }

        // The rail shows only in the All scope; the heading padding and titleItems' railed flag
        // both depend on this.
        val showChannels = scope == SearchScope.All && channelResults.isNotEmpty()
        if (showChannels) {
            ChannelRow(tr("nav_live"), channelResults,
                onClick = { ch -> openChannelFromSearch(onOpenChannel, queryState, ch) },
                first = firstResult)
        }

        // The query is already trimmed, so the extra trim changes nothing; the term is wrapped in
        // curly quotes.
        Text(
            if (query.isBlank()) tr("search_top")
            else tr("search_results_for") + " \u201c${query.trim()}\u201d",
            color = Tokens.white, style = Type.rowTitle,
            modifier = Modifier.padding(top = if (showChannels) 12.dp else 0.dp, bottom = 14.dp))

        // Checked first, so placeholders win over every scope, including Channels, until the index
        // is ready.
        if (coldIndex) {
            Text(tr("search_indexing"), color = Tokens.text3, style = Type.caption,
                modifier = Modifier.padding(bottom = 12.dp))
            LazyVerticalGrid(
                columns = GridCells.Fixed(if (compact) 3 else 4),
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                placeholderItems(compact, this)
            }
        } else if (scope == SearchScope.Channels) {
            // The Channels scope uses its own empty state and adaptive wide columns, at least 232
            // dp or 300 dp each, instead of poster columns.
            if (channelResults.isEmpty()) SearchEmpty(Modifier.weight(1f))
            else LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = if (compact) 232.dp else 300.dp),
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(top = 14.dp, bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                channelItems(channelResults, onOpenChannel, compact, firstResult, queryState, this)
            }
        } else if (nothingToShow && query.isNotBlank()) {
            SearchEmpty(Modifier.weight(1f))
        } else {
            // Re-runs whenever the landing target changes.
            val gridState = rememberLazyGridState()
            // Keyed on landFor, so each new remote pick relaunches the scroll-to-top.
            LaunchedEffect(landFor) {
                resultsContentEffect(gridState, landForState)
            }
            LazyVerticalGrid(
                columns = GridCells.Fixed(if (compact) 3 else 4),
                modifier = Modifier.weight(1f),
                state = gridState,
                contentPadding = PaddingValues(bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // showChannels is passed as railed so firstResult is not attached to both the rail
                // and the first poster.
                titleItems(scoped, showChannels, firstResult, onOpen, queryState, this)
            }
        }
}

/** Mirrors the editing state into the platform text session while the effect is active. */
private fun DisposableEffectScope.SearchScreenEditingDisposer(
    editing: MutableState<Boolean>
): DisposableEffectResult {
    // Applies the current flag when the effect starts; the DisposableEffect key makes this re-run
    // on every change.
    TvInput.setTextSessionActive(editing.value)
    return onDispose {
        TvInput.setTextSessionActive(false)
    }
}

/** The text field may only take focus while a text session is open. */
private fun FocusProperties.editingFocusProperties(editing: MutableState<Boolean>) {
    // While no session is open, D-pad focus skips the text field; the key grid's onEdit must open
    // one first.
    canFocus = editing.value
}

/** Ends the text session once the field loses focus. */
private fun onEditFieldFocusChanged(editing: MutableState<Boolean>, state: FocusState) {
    // Only a focus loss while editing ends the session; gaining focus never sets the flag.
    if (!state.isFocused && editing.value) {
        editing.value = false
    }
}

private fun onQueryChanged(query: MutableState<String>, value: String) {
    query.value = value
}

@Composable
private fun BoxWithConstraintsScope.GridContent(
    gridFirst: FocusRequester,
    keysFirst: Boolean,
    query: MutableState<String>,
    gridHasFocus: MutableState<Boolean>,
    editing: MutableState<Boolean>
) {
    val gap = 8.dp
    // The column count 6 is passed both here and to TvKeyGrid, so the two must stay equal for the
    // height maths to hold.
    val rows = tvKeyGridRows(6)
    // The key height is sized from the Box's height limit, which heightIn caps at 260 dp.
    val keyHeight = inlineKeyHeight(maxHeight, rows, gap)
    // Scroll only when the whole grid does not fit the available height.
    val fits = keyHeight * rows + gap * (rows - 1) <= maxHeight
    TvKeyGrid(
        query.value,
        { query.value = it },
        6,
        keyHeight,
        gridFirst,
        Modifier
            .onFocusChanged { gridHasFocus.value = it.hasFocus }
            .then(if (fits) Modifier else Modifier.verticalScroll(rememberScrollState())),
        gap,
        keysFirst = keysFirst,
        onEdit = { editing.value = true }
    )
}

@Composable
private fun SearchChipContent(label: String, onRemove: (() -> Unit)?) {
    Row(
        modifier = Modifier
            .background(Tokens.bg2)
            .padding(horizontal = 16.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            label,
            color = Tokens.text1,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1
        )
        if (onRemove != null) {
            FocusSurface(
                CircleShape,
                Modifier.size(20.dp),
                1.15f,
                0.dp,
                2.dp,
                onClick = onRemove
            ) {
                Text("×", color = Tokens.text1, fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun SearchChip(label: String, onRemove: (() -> Unit)? = null, onClick: () -> Unit) {
    val shape = RoundedCornerShape(Radius.s)
    // fs is the focus flag, and it inverts the colours: a white chip with dark text while focused.
    FocusSurface(shape = shape, modifier = Modifier, onClick = onClick) { fs ->
        Row(
            modifier = Modifier
                .clip(shape)
                .background(if (fs) Tokens.white else Tokens.materialFill)
                .padding(start = 16.dp, end = 10.dp, top = 8.dp, bottom = 8.dp)
                .semantics { contentDescription = if (onRemove != null) "Recent search, $label. Press to re-run." else label },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(label, style = Type.meta, color = if (fs) Tokens.bg0 else Tokens.text2, maxLines = 1, softWrap = false)
            if (onRemove != null) Spacer(Modifier.width(8.dp))
            // The × handles its own click with no ripple, separately from the chip's onClick, so
            // removing a term does not re-run it.
            if (onRemove != null) Box(
                modifier = Modifier.size(20.dp).clip(CircleShape).clickable(onClick = onRemove, indication = null, interactionSource = remember { MutableInteractionSource() })
                    .semantics { contentDescription = "Remove $label" },
                contentAlignment = Alignment.Center,
            ) { Icon(rememberVectorPainter(Icons.Filled.Close), null, Modifier.size(12.dp), if (fs) Tokens.bg0 else Tokens.text3) }
        }
    }
}

@Composable
private fun ScopeChip(label: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The description tells screen readers the selection state, which the colours alone only show
    // visually.
    val ms = modifier.semantics { contentDescription = "$label filter. ${if (selected) "Selected." else "Press to select."}" }
    FocusSurface(shape = RoundedCornerShape(Radius.s), modifier = ms, onClick = onClick) { focused ->
        Box(Modifier.background(if (selected || focused) Tokens.white else Tokens.materialFill).padding(horizontal = 16.dp, vertical = 8.dp)) {
            Text(label, style = Type.meta, color = if (selected || focused) Tokens.bg0 else Tokens.text2, maxLines = 1)
        }
    }
}

/**
 * Centred in whatever space the caller's weight modifier gives it, with the text held to 60% of
 * the width.
 */
@Composable private fun SearchEmpty(modifier: Modifier = Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) {
        Column(Modifier.fillMaxWidth(0.6f), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            Icon(rememberVectorPainter(Icons.Filled.Search), null, Modifier.size(84.dp).alpha(0.32f), Tokens.text3)
            Spacer(Modifier.height(18.dp))
            Text("Search for a title, episode or person.", style = Type.sectionTitle.copy(fontSize = 20.sp), fontWeight = FontWeight.Bold, color = Tokens.text2, textAlign = TextAlign.Center)
            Spacer(Modifier.height(10.dp))
            Text("Without an app name, just the word you remember.", style = Type.meta, fontStyle = FontStyle.Italic, color = Tokens.text3, textAlign = TextAlign.Center)
        }
    }
}

@Composable
fun GridPoster(t: Title, modifier: Modifier = Modifier, onOpen: (Title) -> Unit) {
    // Children stack in order: the artwork, then the scrim, then the caption on top. Reordering
    // them hides the text.
    // Posters keep a 2:3 aspect ratio across the grid width; the click is remembered per title.
    val tap = remember(t, onOpen) { { onOpen(t) } }
    // 0.6666667f is the 2:3 poster ratio, so the height follows from the cell width.
    FocusSurface(shape = RoundedCornerShape(Radius.s), modifier = modifier.fillMaxWidth().aspectRatio(0.6666667f), onClick = tap) {
        TitleArt(t, Modifier.fillMaxSize())
        // Scrim so the caption stays readable over the artwork.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Tokens.scrimStrong))))
        Column(Modifier.align(Alignment.BottomStart).padding(10.dp)) {
            // Two lines at most, ellipsised, so long titles do not push the subtitle off the card.
            Text(t.title, style = Type.cardTitle, color = Tokens.white, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // The subtitle line is left out entirely when it is empty.
            if (t.subtitle.isNotEmpty()) {
                Text(t.subtitle, style = Type.caption, color = Color(0xCCFFFFFF))
            }
        }
    }
}

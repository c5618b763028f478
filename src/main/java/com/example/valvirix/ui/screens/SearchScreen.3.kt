package com.example.valvirix.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.SearchSlice
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Title
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.ChannelRow
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

// This part of the search screen body lays out the scope chips, the recent-search
// row, the channel rail, the heading and the results grid or empty state.
// Members used here and declared elsewhere in the file:
//   @Composable fun SearchChip(label: String, onRemove: (() -> Unit)? = null, onClick: () -> Unit)
//   @Composable fun ScopeChip(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit)
//   @Composable fun SearchEmpty(modifier: Modifier)
//   fun onParkFocus(parkedState: MutableState<Boolean>, focus: FocusState)
//   fun selectScope(scope: SearchScope, scopeState: MutableState<SearchScope>)
//   fun searchTerm(remote: Boolean, term: String, rowScope: RowScope, softKeyboard: SoftwareKeyboardController, landForState: MutableState<String?>, chipPark: FocusRequester, queryState: MutableState<String>)
//   fun openChannel(onOpenChannel: (Channel) -> Unit, queryState: MutableState<String>, channel: Channel)
//   fun LazyGridScope.gridCompact(compact: Boolean)
//   fun LazyGridScope.channelGrid(channelResults: List<Channel>, onOpenChannel: (Channel) -> Unit, compact: Boolean, firstResult: FocusRequester, queryState: MutableState<String>)
//   fun LazyGridScope.resultsGrid(scoped: List<Title>, railed: Boolean, firstResult: FocusRequester, onOpen: (Title) -> Unit, queryState: MutableState<String>)
//   suspend fun resultsContentEffect(gridState: LazyGridState, landForState: MutableState<String?>)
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
    softKeyboard: SoftwareKeyboardController,
    queryState: MutableState<String>,
    scopeState: MutableState<SearchScope>,
    landForState: MutableState<String?>,
    chipParked: MutableState<Boolean>,
) {
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                .padding(bottom = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            SearchScope.entries.forEach { s ->
                // Per-scope result count, shown once a query has finished loading.
                val count = if (query.isNotBlank() && !loading) when (s) {
                    SearchScope.Movies -> results.count { !it.isSeries }
                    SearchScope.Series -> results.count { it.isSeries }
                    // All adds channels to titles, so 3 channels and 10 titles read " · 13".
                    SearchScope.All -> channelResults.size + results.size
                    SearchScope.Channels -> channelResults.size
                } else null
                // A scope without its own slice counts as cut off if any slice is.
                val slice = s.slice
                // Example: with truncated = {a Movies slice}, All (no slice of its own) and Movies
                // both show "+", while Series does not.
                val moreHidden = if (slice == null) truncated.isNotEmpty() else truncated.contains(slice)
                val suffix = when {
                    // While loading, or with a blank query, count is null and the chip shows only
                    // its label.
                    count == null -> ""
                    else -> " · $count${if (moreHidden) "+" else ""}"
                }
                // Only the selected chip carries chipPark, so requesting chipPark always lands on
                // the current scope. chipParked follows that chip's focus.
                ScopeChip(tr(s.labelKey) + suffix, s == scope,
                    modifier = if (s == scope) Modifier.focusRequester(chipPark)
                        .onFocusChanged { onParkFocus(chipParked, it) } else Modifier,
                    onClick = { selectScope(s, scopeState) })
            }
        }

        // Recent searches, shown only while the query is blank. The chip's ×
        // forgets that term; "Clear" wipes the history.
        val history = Session.searchHistory
        // History hides as soon as the query has any non-blank text.
        if (query.isBlank() && history.isNotEmpty()) {
            Text(tr("search_recent"), color = Tokens.text3, style = Type.overline,
                modifier = Modifier.padding(bottom = 10.dp))
            Row(
                Modifier.horizontalScroll(rememberScrollState()).padding(bottom = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                history.forEach { term ->
                    SearchChip(term, onRemove = { Session.removeSearch(term) },
                        onClick = { searchTerm(remote, term, this@Row, softKeyboard, landForState, chipPark, queryState) })
                }
                // Clear is always the last chip and exists only while the history is non-empty.
                SearchChip(tr("search_clear"),
                    onClick = { Session.clearSearchHistory() })
            }
        }

        // The rail only appears under All. Channels has its own grid below, so showing the rail
        // there would list channels twice.
        val showChannels = scope == SearchScope.All && channelResults.isNotEmpty()
        if (showChannels) {
            // firstResult is handed to the rail, and resultsGrid learns this through its railed
            // flag.
            ChannelRow(tr("nav_live"), channelResults,
                onClick = { ch -> openChannel(onOpenChannel, queryState, ch) },
                first = firstResult)
        }

        Text(
            if (query.isBlank()) tr("search_top")
            else tr("search_results_for") + " \u201c${query.trim()}\u201d",
            color = Tokens.white, style = Type.rowTitle,
            modifier = Modifier.padding(top = if (showChannels) 12.dp else 0.dp, bottom = 14.dp))

        // The cold-index placeholder wins over every scope, including Channels, so no results or
        // empty state show until indexing ends. It uses the same 3 or 4 fixed columns as the
        // results grid.
        if (coldIndex) {
            Text(tr("search_indexing"), color = Tokens.text3, style = Type.caption,
                modifier = Modifier.padding(bottom = 12.dp))
            LazyVerticalGrid(
                columns = GridCells.Fixed(if (compact) 3 else 4),
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                gridCompact(compact)
            }
        } else if (scope == SearchScope.Channels) {
            // Channels decides emptiness from channelResults alone, not from nothingToShow.
            if (channelResults.isEmpty()) SearchEmpty(Modifier.weight(1f))
            else LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = if (compact) 232.dp else 300.dp),
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(top = 14.dp, bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                channelGrid(channelResults, onOpenChannel, compact, firstResult, queryState)
            }
        } else if (nothingToShow && query.isNotBlank()) {
            SearchEmpty(Modifier.weight(1f))
        } else {
            // Re-runs whenever the landing target changes.
            val gridState = rememberLazyGridState()
            // Keyed on the plain landFor value, so a new target cancels the running effect and
            // starts another against the same remembered gridState.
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
                resultsGrid(scoped, showChannels, firstResult, onOpen, queryState)
            }
        }
}

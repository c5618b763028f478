/*
 * Compose screen for browsing movies or series that shows either a board of category folders or a
 * poster grid for the current selection, above a chip row of sort orders and library filters.
 * Selection, folder visibility, loaded categories and titles with their cache keys, and folder
 * scroll position live in a per-kind spot object from vodSpots rather than in remembered state.
 * Categories and titles load through produceState, which reuses the spot's cached Result while its
 * key still matches and refetches otherwise. Titles come from loadVod and are ordered by sortVod.
 * Chip, folder and menu taps only change spot.selection and spot.showFolders, and those changes in
 * turn drive the load keys.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.FollowTokens
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Category
import com.example.valvirix.domain.Title
import com.example.valvirix.i18n.tr
import com.example.valvirix.platform.SystemBackHandler
import com.example.valvirix.ui.components.EmptyState
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.TitleCard
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.components.topBarInset
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * Movies or Series: the category folder board, a category's poster wall, and the sort and library
 * chips. A title opens its detail ([onOpenMovie]); one in progress plays on ([onPlayMovie]).
 */
@Composable
fun VodBrowseScreen(kind: BrowseKind, onOpenMovie: (Title) -> Unit, onPlayMovie: (Title) -> Unit) {
    val spot = vodSpots.getOrPut(kind) { VodBrowseSpot() }
    val series = kind == BrowseKind.SERIES
    val repo = Session.repository
    // Compared by list equality, so a change of repository, kind, hidden categories or kids mode
    // makes the cached categories stale.
    val catsKey = listOf(repo, series, Session.hiddenCategories, Session.kidsMode)
    // Starts from the cached Result only when its key matches; otherwise it starts at null, which
    // the folder board treats as loading.
    val cats by produceState(spot.cats?.takeIf { spot.catsKey == catsKey }, catsKey) {
        if (spot.catsKey != catsKey || spot.cats == null) {
            value = null
            val loaded = runCatching { if (series) repo.seriesCategories() else repo.movieCategories() }
            // A failure is shown but not stored in the spot, so the next composition with this key
            // tries again.
            if (loaded.isFailure) { value = loaded; return@produceState }
            spot.cats = loaded
            spot.catsKey = catsKey
        }
        value = spot.cats
    }
    // Empty while loading or after a failure, and limited to categories for which
    // takesCategoryMenu holds.
    val folders = cats?.getOrNull().orEmpty().filter { it.takesCategoryMenu() }

    // A category asked for by Home, a follow or a link opens drilled in (by label or id).
    val pending = Session.pendingCategoryOpen
    // Waits until categories have loaded or failed. It then clears the request first, so it
    // applies only once.
    LaunchedEffect(pending, cats) {
        if (pending == null || cats == null) return@LaunchedEffect
        Session.pendingCategoryOpen = null
        // The request may be an id or a label. When nothing matches, including after a failed
        // load, the raw value becomes the label. Example: pending "12" matching a folder with id
        // 12 and label "Drama" selects Of("Drama").
        val label = folders.firstOrNull { it.id == pending || it.label == pending }?.label ?: pending
        spot.selection = VodSelection.Of(label)
        spot.showFolders = false
    }
    // Active only while drilled in. Back returns to the folders and resets the selection to All.
    SystemBackHandler(!spot.showFolders) {
        spot.selection = VodSelection.All
        spot.showFolders = true
    }

    // Saved across recreation per kind, defaulting to ForYou.
    var sort by rememberSaveable(kind) { mutableStateOf(VodChip.ForYou) }
    val sel = spot.selection
    // Holds the last sorted list so the grid keeps showing it while a new list loads or after a
    // load fails.
    val lastShown = remember(kind) { LastShown<Title>() }
    // Watch history hashes join the key only for Watched and Continue, so progress changes do not
    // reload other selections.
    val itemsKey = "$series|$sel|${repo.hashCode()}|${Session.hiddenTitleIds}|${Session.kidsMode}|${Session.favoriteTitleIds}" +
        if (sel == VodSelection.Watched || sel == VodSelection.Continue) "|${Session.watchedIds.hashCode()}|${Session.visibleWatchEntries.hashCode()}" else ""
    // Also keyed on showFolders. While the folders are up, nothing loads and the value stays at
    // its initial cache hit or null.
    val items by produceState(spot.items?.takeIf { spot.itemsKey == itemsKey }, itemsKey, spot.showFolders) {
        if (spot.showFolders) return@produceState
        if (spot.itemsKey != itemsKey || spot.items == null) {
            value = null
            val loaded = runCatching { loadVod(sel, series) }
            if (loaded.isFailure) { value = loaded; return@produceState }
            spot.items = loaded
            spot.itemsKey = itemsKey
        }
        value = spot.items
    }
    // A fresh result is sorted and remembered. While loading, or after a failure, the previous
    // list is shown.
    val shown = items?.getOrNull()?.let { sortVod(it, sort) }?.also { lastShown.value = it } ?: lastShown.value
    val landFor = remember(kind) { mutableStateOf<String?>(null) }
    val gridState = rememberLazyGridState()
    // After each new result, scrollToLanding gets the chip name or category label set by the tap
    // that caused it. landFor is then cleared so later reloads do not land again.
    LaunchedEffect(items) { if (items != null) { scrollToLanding(gridState, landFor); landFor.value = null } }

    val menu = remember(kind) { CategoryMenu() }
    Box(Modifier.fillMaxSize()) {
    Column(Modifier.fillMaxSize().padding(top = topBarInset())) {
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = stagePad(), vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Library chips toggle a selection, while the other chips set the sort order.
            VodChip.entries.forEach { chip ->
                val library = chipSelection(chip)
                // A sort chip lights only outside the library selections. Example: with Favorites
                // selected and sort TopRated, TopRated is off and Favorites is on.
                val on = if (library != null) sel == library else sel !in LIBRARY && sort == chip
                BrowseChip(tr(chip.labelKey), on) {
                    if (library != null) {
                        // Uses the old selection. Tapping the active library chip goes back to All
                        // and the folders, and tapping an inactive one opens its grid.
                        spot.selection = if (sel == library) VodSelection.All else library
                        spot.showFolders = sel == library
                    } else {
                        sort = chip
                        // Picking a sort order leaves library mode for All and always shows the
                        // grid.
                        if (sel in LIBRARY) spot.selection = VodSelection.All
                        spot.showFolders = false
                        landFor.value = chip.name
                    }
                }
            }
        }
        // Categories still loading show the board without the empty state.
        if (spot.showFolders) {
            FolderBoard(folders, cats == null, spot, menu) { label ->
                landFor.value = label
                spot.selection = VodSelection.Of(label)
                spot.showFolders = false
            }
        } else {
            val label = (sel as? VodSelection.Of)?.label
            // Only a category selection gets the header; All gets a lone back chip, and library
            // selections get neither.
            if (label != null) CategoryHeader(label, series, shown.size) {
                spot.selection = VodSelection.All
                spot.showFolders = true
            } else if (sel == VodSelection.All) Box(Modifier.padding(horizontal = stagePad(), vertical = 6.dp)) {
                BrowseChip("‹ " + trOr("browse_categories", "Categories"), false) { spot.showFolders = true }
            }
            when {
                // During a first load with nothing yet to show, nothing is drawn instead of the
                // empty state.
                items == null && shown.isEmpty() -> Unit
                shown.isEmpty() -> EmptyState(
                    glyph = "▦",
                    title = trOr("browse_empty", "Nothing here yet"),
                    subtitle = trOr("browse_empty_sub", "This category has no titles."),
                    modifier = Modifier.fillMaxWidth().padding(top = 48.dp),
                )
                else -> LazyVerticalGrid(
                    GridCells.Adaptive(168.dp),
                    Modifier.fillMaxSize(),
                    state = gridState,
                    contentPadding = PaddingValues(stagePad(), 12.dp, stagePad(), 48.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                ) {
                    // Records the opened title and whether it came from a category before leaving.
                    // Continue plays straight away, and every other selection opens the detail.
                    items(shown, key = { it.id }) { t ->
                        TitleCard(item = t, onClick = {
                            spot.openedTitleId = t.id
                            spot.returnToFolder = label != null
                            if (sel == VodSelection.Continue) onPlayMovie(t) else onOpenMovie(t)
                        })
                    }
                }
            }
        }
    }
    // Drawn after the Column inside the same Box, so the menu sits above the grid. Opening a label
    // from it drills in the same way a folder tap does.
    CategoryMenuHost(menu, onOpen = { label ->
        spot.selection = VodSelection.Of(label)
        spot.showFolders = false
    })
    }
}

/**
 * Selections that are neither a category nor All. Sort chips do not light while one of these is
 * active.
 */
private val LIBRARY = setOf(VodSelection.Favorites, VodSelection.Watched, VodSelection.Continue)

/**
 * Only the three library chips map to a selection; sort chips give null.
 */
private fun chipSelection(chip: VodChip): VodSelection? = when (chip) {
    VodChip.Favorites -> VodSelection.Favorites
    VodChip.Watched -> VodSelection.Watched
    VodChip.Continue -> VodSelection.Continue
    else -> null
}

/** The titles a selection shows, from the (filtering) repository and the watch history. */
private suspend fun loadVod(sel: VodSelection, series: Boolean): List<Title> {
    val repo = Session.repository
    // A null category asks the repository for every title of the kind.
    suspend fun all() = if (series) repo.series(null) else repo.movies(null)
    return when (sel) {
        VodSelection.All -> all()
        is VodSelection.Of -> if (series) repo.series(sel.label) else repo.movies(sel.label)
        // Favorites and Watched filter the full list by the session's id sets.
        VodSelection.Favorites -> all().filter { it.id in Session.favoriteTitleIds }
        VodSelection.Watched -> all().filter { it.id in Session.watchedIds }
        // Continue comes from watch entries, not the repository, split by kind on the "series_" id
        // prefix. Example: an entry with id "series_42" appears only under Series.
        VodSelection.Continue -> Session.visibleWatchEntries
            .filter { it.id.startsWith("series_") == series }
            .map { it.toTitle() }
    }
}

// Titles listed twice (a title in two categories) show once, as the grid keys them by id.
private fun sortVod(list: List<Title>, sort: VodChip): List<Title> = list.distinctBy { it.id }.let { titles ->
    when (sort) {
        // Newest added first.
        VodChip.Trending -> titles.sortedByDescending { it.addedAt }
        // Lowercased, so the order ignores letter case.
        VodChip.AZ -> titles.sortedBy { it.title.lowercase() }
        // The rating is text; anything that does not parse ranks as 0.0, so "7.5" sorts before
        // "N/A". Other chips keep the loaded order.
        VodChip.TopRated -> titles.sortedByDescending { it.rating.toDoubleOrNull() ?: 0.0 }
        else -> titles
    }
}

/** The category folders: an "All" tile, then one tile per category, each with its ⋮ menu. */
@Composable
private fun FolderBoard(folders: List<Category>, loading: Boolean, spot: VodBrowseSpot, menu: CategoryMenu, onOpen: (String) -> Unit) {
    // Starts at the scroll position saved when the board last left composition, so returning from
    // a category lands where the user was.
    val state = rememberLazyGridState(spot.folderFirst, spot.folderOffset)
    DisposableEffect(state) {
        onDispose {
            spot.folderFirst = state.firstVisibleItemIndex
            spot.folderOffset = state.firstVisibleItemScrollOffset
        }
    }
    // The empty state shows only after loading ends. While loading, the grid holds just the All
    // tile.
    if (!loading && folders.isEmpty()) {
        EmptyState(glyph = "▦", title = trOr("browse_no_categories", "No categories"), modifier = Modifier.fillMaxWidth().padding(top = 48.dp))
        return
    }
    LazyVerticalGrid(
        GridCells.Adaptive(240.dp),
        Modifier.fillMaxSize(),
        state = state,
        contentPadding = PaddingValues(stagePad(), 12.dp, stagePad(), 48.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The All tile has no menu and opens the All grid directly, without going through onOpen,
        // so no landing target is set.
        item(key = "\u0000all") { FolderTile(trOr("browse_all", "All"), null) { spot.selection = VodSelection.All; spot.showFolders = false } }
        items(folders.size, key = { folders[it].label }) { i ->
            val label = folders[i].label
            // The menu is given this label and its neighbour, the next label or else the previous
            // one, with null when this is the only category. Each tile's focus requester comes
            // from the menu by label.
            FolderTile(label, { menu.show(label, folders.getOrNull(i + 1)?.label ?: folders.getOrNull(i - 1)?.label) }, Modifier.focusRequester(menu.requester(label))) {
                onOpen(label)
            }
        }
    }
}

/**
 * A 72dp row: the main tile takes the remaining width, and an optional 48dp ⋮ button appears only
 * when onMenu is given. A focused surface switches to a white background with dark text.
 */
@Composable
internal fun FolderTile(label: String, onMenu: (() -> Unit)?, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Row(modifier.fillMaxWidth().height(72.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        FocusSurface(RoundedCornerShape(Radius.m), Modifier.weight(1f).height(72.dp), 1.03f, onClick = onClick) { focused ->
            Box(
                Modifier.fillMaxSize().background(if (focused) Tokens.white else Tokens.bg2).padding(horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                Text(label, color = if (focused) Tokens.bg0 else Tokens.text0, style = Type.cardTitle, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
        if (onMenu != null) {
            FocusSurface(RoundedCornerShape(Radius.m), Modifier.width(48.dp).height(72.dp), 1.05f, onClick = onMenu) { focused ->
                Box(Modifier.fillMaxSize().background(if (focused) Tokens.white else Tokens.bg1).padding(horizontal = 10.dp), contentAlignment = Alignment.Center) {
                    Text("⋮", color = if (focused) Tokens.bg0 else Tokens.text2, style = Type.cardTitle)
                }
            }
        }
    }
}

/** A drilled-in category: back to the folders, its name and count, and its follow switch. */
@Composable
private fun CategoryHeader(label: String, series: Boolean, count: Int, onFolders: () -> Unit) {
    // The follow token is built from the label, in a separate namespace for series and for movies.
    val token = if (series) FollowTokens.seriesCategory(label) else FollowTokens.movieCategory(label)
    val following = Session.isFollowingCategory(token)
    // When the header appears for a followed category, it marks that category seen once per token,
    // using the following state read at that moment.
    LaunchedEffect(token) { if (following) Session.markFollowSeen(token) }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = stagePad(), vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BrowseChip("‹ " + trOr("browse_categories", "Categories"), false, onFolders)
        Text(label, Modifier.weight(1f), color = Tokens.white, style = Type.rowTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
        BrowseChip(if (following) "★ " + trOr("follow_following", "Following") else "☆ " + trOr("follow_follow", "Follow"), following) {
            // Passes the current title count along with the token and label.
            Session.toggleFollowCategory(token, label, count)
        }
    }
}

/**
 * Selected and focused chips look the same: white with dark text.
 */
@Composable
internal fun BrowseChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FocusSurface(RoundedCornerShape(Radius.pill), Modifier, 1.04f, onClick = onClick) { focused ->
        Box(
            Modifier.background(if (selected || focused) Tokens.white else Tokens.materialFill).padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            Text(label, color = if (selected || focused) Tokens.bg0 else Tokens.text2, style = Type.meta)
        }
    }
}

/*
 * Live TV screen that loads the live categories from the session repository, picks one to show,
 * and loads that category's channels into a grid beside the category list. Control runs in order:
 * the category list loads, a LaunchedEffect picks the selected label, and the label change starts
 * the channel load. Focusing a channel card writes Session.dockedChannel, which drives the preview
 * player above the grid. A remembered CategoryMenu gives each category row its focus requester and
 * opens the ⋮ menu, and CategoryMenuHost draws that menu over the screen.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Category
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Title
import com.example.valvirix.i18n.tr
import com.example.valvirix.player.LocalDockedPlayer
import com.example.valvirix.player.PlayerSurface
import com.example.valvirix.ui.components.ChannelCard
import com.example.valvirix.ui.components.EmptyState
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.components.topBarInset
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * Live TV: the live categories on the left (each with its ⋮ menu), the chosen category's channels
 * on the right. A focused channel plays in the docked preview above the list; picking a channel
 * plays it full screen and zaps through the category ([onZapChannel]); picking the preview opens
 * the previewed channel ([onPlayChannel]).
 */
@Composable
fun BrowseScreen(
    kind: BrowseKind,
    onOpenTitle: (Title) -> Unit,
    onPlayChannel: (Channel) -> Unit,
    onOpenGuide: () -> Unit,
    onZapChannel: (Channel, List<Channel>) -> Unit,
    onNavigateHref: (String, String) -> Unit,
    onOpenMulti: () -> Unit,
) {
    // The list reloads whenever repo, kind, the hidden categories or kids mode change. It stays
    // null only until the first load finishes, because a failed load becomes an empty list.
    val repo = Session.repository
    val cats by produceState<List<Category>?>(null, repo, kind, Session.hiddenCategories, Session.kidsMode) {
        value = runCatching { repo.liveCategories() }.getOrDefault(emptyList())
    }
    // Holds the selected category's label rather than its index, and survives recreation through
    // rememberSaveable. Null means nothing is chosen yet.
    var selected by rememberSaveable { mutableStateOf<String?>(null) }
    // A category asked for by Home or a link opens first; otherwise the provider's first one.
    LaunchedEffect(cats, Session.pendingCategoryOpen) {
        // Nothing is chosen until the categories have loaded.
        val list = cats ?: return@LaunchedEffect
        val pending = Session.pendingCategoryOpen
        // The pending request is cleared before it is applied, so it opens only once. The label is
        // taken as is, without a lookup in the list.
        if (pending != null) {
            Session.pendingCategoryOpen = null
            selected = pending
        } else if (selected == null || list.none { it.label == selected }) {
            // Runs when nothing is chosen or the saved label has left the list, for example after
            // the category was hidden. It prefers the first category that takes the menu, then the
            // first non-guide one, and stays null if neither exists.
            selected = (list.firstOrNull { it.takesCategoryMenu() } ?: list.firstOrNull { !it.isGuide })?.label
        }
    }
    // The label is read into a local so the produceState keys and its body see the same value.
    val label = selected
    val favIds = Session.favoriteChannelIds
    val channels by produceState<List<Channel>?>(null, repo, label, Session.hiddenChannels, Session.kidsMode, favIds) {
        // Resetting to null first keeps the previous category's channels from showing while the
        // new ones load; null draws nothing below.
        value = null
        value = if (label == null) emptyList() else runCatching {
            // The label "Favorites" is handled specially and loads channels by the favourite ids
            // instead of by category; a failed load shows the empty state.
            if (label == "Favorites") repo.favoriteChannels(favIds) else repo.channels(label)
        }.getOrDefault(emptyList())
    }
    // Remembered so the per-category focus requesters and the menu's open state persist across
    // recompositions.
    val menu = remember { CategoryMenu() }

    // The outer Box lets CategoryMenuHost, drawn after the Row, sit on top of it.
    Box(Modifier.fillMaxSize()) {
    Row(Modifier.fillMaxSize().padding(top = topBarInset())) {
        LazyColumn(
            Modifier.width(300.dp).fillMaxHeight(),
            contentPadding = PaddingValues(start = stagePad(), top = 8.dp, end = 12.dp, bottom = 48.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The guide entry opens the guide; the provider's categories have the ⋮ menu.
            val list = cats.orEmpty()
            // Rows are keyed by label, and a lazy list requires its keys to be unique, so two
            // categories with the same label cannot both be shown.
            items(list.size, key = { list[it].label }) { i ->
                val cat = list[i].label
                // The menu receives the category plus a neighbour's label: the next one, else the
                // previous one, else null. For example, with [A, B, C], the menu on C passes B.
                val onMenu = if (list[i].takesCategoryMenu()) {
                    { menu.show(cat, list.getOrNull(i + 1)?.label ?: list.getOrNull(i - 1)?.label) }
                } else null
                // Clicking the guide entry opens the guide and leaves the selection unchanged; any
                // other row becomes the selected category.
                CategoryRowItem(cat, cat == label, Modifier.focusRequester(menu.requester(cat)), onMenu) {
                    if (list[i].isGuide) onOpenGuide() else selected = cat
                }
            }
        }
        // The right pane takes all width left over after the fixed 300 dp category column.
        Column(Modifier.weight(1f).fillMaxHeight().padding(end = stagePad())) {
            Row(
                Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Falls back to the Live title while no category is chosen.
                Text(label ?: tr("nav_live"), Modifier.weight(1f), color = Tokens.white, style = Type.rowTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
                BrowseChip(trOr("live_guide", "TV guide"), false, onOpenGuide)
                BrowseChip(trOr("live_multiview", "Multiview"), false, onOpenMulti)
            }
            // The preview appears only when both a docked channel and a docked player exist, and
            // clicking it plays whatever channel is docked at that moment.
            val docked = Session.dockedChannel
            val dockedPlayer = LocalDockedPlayer.current
            if (docked != null && dockedPlayer != null) {
                FocusSurface(RoundedCornerShape(Radius.m), Modifier.width(420.dp).aspectRatio(16f / 9f), 1.02f, onClick = { onPlayChannel(docked) }) {
                    PlayerSurface(dockedPlayer, Modifier.fillMaxSize())
                }
            }
            // There are three states: null means still loading and draws nothing, an empty list
            // shows the empty state, and anything else fills the grid.
            val list = channels
            when {
                list == null -> Unit
                list.isEmpty() -> EmptyState(
                    glyph = "▦",
                    title = trOr("live_empty", "No channels in this category"),
                    modifier = Modifier.fillMaxWidth().padding(top = 48.dp),
                )
                else -> LazyVerticalGrid(
                    GridCells.Adaptive(220.dp),
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(top = 12.dp, bottom = 48.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Cards are keyed by channel id. A click passes the whole list so zapping
                    // moves through this category, and gaining focus docks the channel, which
                    // updates the preview above.
                    items(list, key = { it.id }) { c ->
                        ChannelCard(
                            c,
                            { onZapChannel(it, list) },
                            modifier = Modifier.onFocusChanged { if (it.hasFocus) Session.dockedChannel = c },
                        )
                    }
                }
            }
        }
    }
    // Picking a category from the menu selects it, just as clicking its row does.
    CategoryMenuHost(menu, onOpen = { selected = it })
    }
}

/**
 * The category row always inverts to white when focused; otherwise the selected category gets the
 * soft accent, and other rows get the plain background.
 */
@Composable
private fun CategoryRowItem(label: String, selected: Boolean, modifier: Modifier, onMenu: (() -> Unit)?, onClick: () -> Unit) {
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        FocusSurface(RoundedCornerShape(Radius.s), Modifier.weight(1f), 1.02f, onClick = onClick) { focused ->
            Box(
                Modifier.fillMaxWidth()
                    .background(if (focused) Tokens.white else if (selected) Tokens.accentSoft else Tokens.bg1)
                    .padding(horizontal = 14.dp, vertical = 12.dp),
            ) {
                Text(label, color = if (focused) Tokens.bg0 else if (selected) Tokens.accent else Tokens.text1, style = Type.navLabel, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // The ⋮ button exists only when a menu action is given, which BrowseScreen does only for
        // categories that take the category menu.
        if (onMenu != null) FocusSurface(RoundedCornerShape(Radius.s), Modifier, 1.05f, onClick = onMenu) { focused ->
            Box(Modifier.background(if (focused) Tokens.white else Tokens.bg1).padding(horizontal = 10.dp, vertical = 12.dp)) {
                Text("⋮", color = if (focused) Tokens.bg0 else Tokens.text2, style = Type.navLabel)
            }
        }
    }
}

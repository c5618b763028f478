/*
 * Builds a Compose screen that lists what the session has hidden so each entry can be restored,
 * then lists every category of the base repository with a hide toggle. HiddenScreen loads the
 * categories once in a coroutine through produceState, reads hidden titles, channels and
 * categories from Session while composing, and lays everything out as items of one LazyColumn.
 * HiddenTitleRow and HiddenRow are the row widgets; each wraps its content in a FocusSurface whose
 * click runs the lambda passed in, and every such lambda calls a Session mutator. No row keeps
 * local state, so what the rows show comes from Session as read during the latest composition.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.Session
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.pageGutter
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

/**
 * "Hidden content" manager. Lists hidden movies/series ([Session.hiddenTitleIds]) and hidden
 * live channels ([Session.hiddenChannels]) so they can be unhidden again, followed by every
 * live, movie and series category of the base repository.
 */
@Composable
fun HiddenScreen() {
    // Raw per-kind category lists of the base repository; pseudo categories are dropped and
    // duplicates (same label and kind) collapsed. Any failure yields an empty list.
    val cats by produceState(initialValue = emptyList<CatRow>()) {
        // produceState with no keys runs this block once when the screen enters composition; until
        // it finishes cats stays empty, so the empty-state text is what first appears.
        value = runCatching {
            val base = Session.baseRepository
            // Labels are matched against this set exactly and case-sensitively, and matches are
            // removed from all three kinds alike.
            val pseudo = setOf("TV Guide", "Favorites", "All Channels", "All Movies", "All Series")
            val out = mutableListOf<CatRow>()
            base.liveCategories().forEach { out.add(CatRow(it.label, "Live channels", 0xFF2E6AD1)) }
            base.movieCategories().forEach  { out.add(CatRow(it.label, "Movies",        0xFFB0356A)) }
            base.seriesCategories().forEach { out.add(CatRow(it.label, "Series",        0xFF6A2CB0)) }
            // filterNot runs before distinctBy, and distinctBy keeps the first row per key, so the
            // order stays live, then movies, then series, each in repository order; a "Drama"
            // movie category listed twice yields one row keyed "DramaMovies", while a "Drama"
            // series category, keyed "DramaSeries", stays separate.
            out.filterNot { it.label in pseudo }.distinctBy { it.label + it.kind }
        }.getOrElse { emptyList() }
    }
    // Sections come in a fixed order: title and blurb, reset header, hidden titles, hidden
    // channels, then the category heading or empty text and the category rows; the hidden-item
    // sections are skipped when their lists are empty.
    LazyColumn(
        Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(start = pageGutter(), top = 60.dp, end = pageGutter(), bottom = 40.dp)
    ) {
        item {
            Text(
                tr("hd_page_title"), color = Tokens.white, fontSize = 44.sp,
                fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(bottom = 14.dp)
            )
            Text(
                tr("hd_blurb"), color = Tokens.text2, fontSize = 15.sp, lineHeight = 24.sp,
                modifier = Modifier.widthIn(max = 920.dp).padding(bottom = 28.dp)
            )
        }

        // Sorting on the lowercase form orders titles case-insensitively, e.g. "alpha", "Beta",
        // "gamma" instead of uppercase first; this sorted list also feeds the header count.
        val hiddenTitles = Session.hiddenTitleIds.sortedBy { it.lowercase() }

        // Header with show-all reset (covers hidden categories + channels + titles).
        if (hiddenTitles.isNotEmpty() || Session.hiddenCategories.isNotEmpty() || Session.hiddenChannels.isNotEmpty()) {
            item {
                Row(
                    Modifier.widthIn(max = 900.dp).fillMaxWidth().padding(bottom = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically
                ) {
                    // The count adds the sizes of all three collections; with the fallback text, 2
                    // titles, 1 category and no channels give "3 hidden".
                    Text(
                        trOr("hd_hidden_count", "{0} hidden").replace(
                            "{0}",
                            (hiddenTitles.size + Session.hiddenCategories.size + Session.hiddenChannels.size).toString()
                        ),
                        color = Tokens.text3, fontSize = 13.sp, modifier = Modifier.weight(1f)
                    )
                    // showAllHidden is called with no argument, so this pill restores everything
                    // in one step rather than per section.
                    FocusSurface(
                        RoundedCornerShape(Radius.pill), Modifier, 1.05f, 0.dp, 2.dp,
                        onClick = { Session.showAllHidden() }
                    ) {
                        Text(
                            trOr("hd_show_all", "Show all"), color = Tokens.accent, fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp)
                        )
                    }
                }
            }
        }

        // Hidden movies/series: clicking a row unhides it.
        if (hiddenTitles.isNotEmpty()) {
            item {
                Text(
                    trOr("hd_sect_titles", "Hidden movies & series"),
                    color = Tokens.white, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.padding(top = 28.dp, bottom = 14.dp)
                )
            }
            // The index is ignored and no item key is given, so these rows are identified by
            // position; each lambda captures its own gid, which is both the text shown and the id
            // passed to unhideTitle.
            itemsIndexed(hiddenTitles) { _, gid ->
                HiddenTitleRow(name = gid, onUnhide = { Session.unhideTitle(gid) })
            }
        }

        // Hidden live channels.
        val hiddenChans = Session.hiddenChannels.entries.sortedBy { it.key }
        // hiddenChannels is read as a map: only its keys are used, sorted in their natural order,
        // and the values are never read here.
        if (hiddenChans.isNotEmpty()) {
            item {
                Text(
                    trOr("hd_sect_channels", "Hidden channels"),
                    color = Tokens.white, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.padding(top = 28.dp, bottom = 14.dp)
                )
            }
            itemsIndexed(hiddenChans) { _, entry ->
                val chanId = entry.key
                // Channel rows reuse HiddenRow with isHidden fixed to true, so the pill always
                // offers unhide; the label is built from the key, e.g. key 42 shows "Channel #42".
                HiddenRow(
                    row = CatRow("Channel #$chanId", "Hidden channels", 0xFF3B82F6),
                    isHidden = true,
                    onToggle = { Session.unhideChannel(chanId) }
                )
            }
        }

        // Empty state for categories
        if (cats.isEmpty()) {
            // The same text covers a repository with no categories and a load that threw, since
            // both leave cats empty.
            item {
                Text(
                    tr("hd_no_cats"), color = Tokens.text3, fontSize = 14.sp,
                    modifier = Modifier.padding(top = 18.dp)
                )
            }
        } else {
            item {
                Text(
                    trOr("hd_sect_cats", "Categories"),
                    color = Tokens.white, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.padding(top = 28.dp, bottom = 14.dp)
                )
            }
        }
        // Category rows show whether their label is hidden and toggle it. The toggle receives only
        // the label, so rows with the same label under different kinds make the same call.
        itemsIndexed(cats) { _, row ->
            HiddenRow(row = row, isHidden = row.label in Session.hiddenCategories, onToggle = { Session.toggleHiddenCategory(row.label) })
        }
    }
}

/**
 * Shows the raw id as its name and a fixed unhide label; unlike HiddenRow it takes no state flag,
 * because every row it draws is already hidden.
 */
@Composable
private fun HiddenTitleRow(name: String, onUnhide: () -> Unit) {
    // Hidden title: clicking the row unhides it.
    FocusSurface(RoundedCornerShape(Radius.m), Modifier.widthIn(max = 900.dp).fillMaxWidth().padding(bottom = 10.dp), focusScale = 1.01f, onClick = onUnhide) {
        Row(
            Modifier.fillMaxWidth()
                .background(Tokens.bg2)
                .border(1.dp, Tokens.line, RoundedCornerShape(Radius.m))
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Text("\uD83D\uDEAB", fontSize = 18.sp)
            Text(
                name, color = Tokens.white, fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f)
            )
            Text(
                trOr("hd_unhide", "Unhide"),
                color = Tokens.accent, fontSize = 13.sp, fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Renders label, kind, icon and pill from isHidden alone and never reads Session, so callers must
 * pass the current state and a toggle that changes it.
 */
@Composable
private fun HiddenRow(row: CatRow, isHidden: Boolean, onToggle: () -> Unit) {
    // The row shows the item's current state; the pill names the action a click performs.
    FocusSurface(RoundedCornerShape(Radius.m), Modifier.widthIn(max = 900.dp).fillMaxWidth().padding(bottom = 10.dp), focusScale = 1.01f, onClick = onToggle) {
        Row(
            Modifier.fillMaxWidth()
                .background(Tokens.bg2)
                .border(1.dp, Tokens.line, RoundedCornerShape(Radius.m))
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The 40 dp square is filled with the row's colorArgb turned into a Color, and its
            // glyph switches with isHidden.
            Box(
                Modifier.size(40.dp).clip(RoundedCornerShape(Radius.s)).background(Color(row.colorArgb)),
                contentAlignment = Alignment.Center
            ) { Text(if (isHidden) "\uD83D\uDEAB" else "\uD83D\uDC41", fontSize = 17.sp) }
            Column(Modifier.weight(1f)) {
                Text(
                    row.label, color = if (isHidden) Tokens.text3 else Tokens.white,
                    fontSize = 16.sp, fontWeight = FontWeight.SemiBold
                )
                // For a hidden "Drama" movie row this line reads "Movies · hidden"; visible rows
                // show the kind alone.
                Text(
                    if (isHidden) "${row.kind} · hidden" else row.kind, color = Tokens.text3,
                    fontSize = 13.sp, modifier = Modifier.padding(top = 2.dp)
                )
            }
            // Action pill - accent = hidden, neutral = visible.
            Box(
                Modifier.clip(RoundedCornerShape(Radius.pill))
                    .background(if (isHidden) Tokens.accentSoft else Tokens.bg3)
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                // Unlike the section headings, both pill labels go through tr with no fallback
                // text.
                Text(
                    if (isHidden) tr("hd_unhide") else tr("hd_hide"),
                    color = if (isHidden) Tokens.accent else Tokens.text2,
                    fontSize = 14.sp, fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

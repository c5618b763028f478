/*
 * Builds a settings screen where the user chooses which home rails are shown. HomeSectionsScreen
 * reads the rail titles kept in Session from the last home load, lists them after a fixed block of
 * items, and renders each one with PickRow. PickRow reads its checked state from
 * Session.homeSectionVisible and sends taps to Session.toggleHomeSection, so Session holds all the
 * state. PickRow takes its focus colours from the same interaction source it hands to tvClickable.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.Session
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.AppIcon
import com.example.valvirix.ui.components.AppIconKind
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.components.tvClickable
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

@Composable
fun HomeSectionsScreen() {
    // Rail titles seen on the last home load, without duplicates.
    val discovered = remember(Session.lastHomeRailTitles) {
        // distinct keeps the first occurrence of each title in its original order, so ["News",
        // "Movies", "News"] becomes ["News", "Movies"]; the list is rebuilt only when the remember
        // key changes.
        Session.lastHomeRailTitles.distinct()
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(top = 64.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // The title block and the LazyColumn below both use stagePad() on each side, so their left
        // edges line up.
        Column(
            modifier = Modifier.padding(start = stagePad(), end = stagePad()),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(tr("set_home_sections"), style = Type.screenTitle, color = Tokens.white)
            Text(
                tr("home_sections_hint"),
                color = Tokens.text3, style = Type.caption,
                modifier = Modifier.padding(top = 2.dp, bottom = 12.dp),
            )
        }

        // Only the list scrolls; the title and hint above it stay fixed, and the 48.dp bottom
        // content padding keeps the last row clear of the screen edge.
        LazyColumn(
            contentPadding = PaddingValues(bottom = 48.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier
                .fillMaxSize()
                .padding(start = stagePad(), end = stagePad(), top = 12.dp),
        ) {
            // Eight fixed items always come first, in this order, before the discovered titles.
            item(content = ComposableSingletonsHomeSectionsScreen.alwaysShownHeader)
            item(content = ComposableSingletonsHomeSectionsScreen.liveChannelsToggle)
            item(content = ComposableSingletonsHomeSectionsScreen.resumeLiveToggle)
            item(content = ComposableSingletonsHomeSectionsScreen.featuredToggle)
            item(content = ComposableSingletonsHomeSectionsScreen.continueWatchingToggle)
            item(content = ComposableSingletonsHomeSectionsScreen.trendingToggle)
            item(content = ComposableSingletonsHomeSectionsScreen.newSeriesToggle)
            item(content = ComposableSingletonsHomeSectionsScreen.rowsHeader)
            // With no titles from the last home load, a single caption item replaces the per-title
            // rows.
            if (discovered.isEmpty()) {
                item(content = ComposableSingletonsHomeSectionsScreen.noSectionsCaption)
            } else {
                // No item key is given, so rows are keyed by position; each row reads its
                // visibility from Session when it is composed.
                items(discovered) { title ->
                    PickRow(title, Session.homeSectionVisible(title), { Session.toggleHomeSection(title) })
                }
            }
        }
    }
}

/**
 * Overline-styled group label; callers can pass top to add space above it, and a 2.dp gap is
 * always kept below it.
 */
@Composable
internal fun GroupHeader(title: String, top: Dp = 0.dp) {
    Text(
        title,
        color = Tokens.text3, style = Type.overline,
        modifier = Modifier.padding(start = 0.dp, end = 0.dp, top = top, bottom = 2.dp),
    )
}

/**
 * Full-width toggle row: on sets the check box state and onToggle runs on activation, so the row
 * holds no checked state of its own.
 */
@Composable
internal fun PickRow(label: String, on: Boolean, onToggle: () -> Unit) {
    val shape = RoundedCornerShape(Radius.s)
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()

    // clip comes before background so the fill follows the rounded shape, and padding comes after
    // tvClickable so the padded area is part of the click target; when focused, the row turns
    // white and its text switches to bg0.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (focused) Tokens.white else Tokens.bg1)
            .tvClickable(interaction, onToggle)
            .padding(horizontal = 14.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A fixed 22.dp box, filled with accent when on, so unchecked rows keep the same layout as
        // checked ones.
        Box(
            modifier = Modifier
                .size(22.dp)
                .clip(RoundedCornerShape(Radius.s))
                .background(if (on) Tokens.accent else Tokens.materialFill),
            contentAlignment = Alignment.Center,
        ) {
            if (on) {
                AppIcon(
                    AppIconKind.Check,
                    tint = Tokens.accentInk,
                    size = 14.dp,
                    strokeWidth = 2.2.dp,
                )
            }
        }
        // Blank or whitespace-only labels show "—"; weight(1f) gives the text the remaining width
        // so long titles end in an ellipsis on one line.
        Text(
            label.ifBlank { "—" },
            style = Type.navLabel,
            color = if (focused) Tokens.bg0 else Tokens.text1,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
    }
}

/*
 * Shows a grid of newly added titles, fetched once per sign-in state and grouped under day headers
 * by how many whole days ago each was added. WhatsNewScreen loads the catalog into a nullable
 * list: null means loading, an empty list means nothing to show or a failed fetch, and anything
 * else is grouped with daysAgo and laid out as header rows followed by WhatsNewCell cards. Each
 * series card makes its own details request to add its newest season and episode to the badge. The
 * first catalog title gets initial focus once the list is non-empty.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.valvirix.data.Log
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Title
import com.example.valvirix.i18n.tr
import com.example.valvirix.platform.nowEpochSeconds
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.TitleArt
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

import java.util.concurrent.CancellationException

/**
 * What's New — a grid of the newest titles from [Session.whatsNewCatalog],
 * grouped by how recently each was added ("Today", "Yesterday", "N days ago").
 * Series are badged with their newest episode on record.
 */
@Composable
fun WhatsNewScreen(onOpen: (Title) -> Unit) {
    val compact = LocalIsCompact.current
    val pad = stagePad()
    // Keyed on sign-in state, so a sign-in change restarts the fetch. Setting null first brings
    // the loading placeholders back during a refetch. Cancellation is rethrown so the producer
    // coroutine stops normally, while any other failure is logged and becomes an empty list, which
    // shows the empty state.
    val items by produceState<List<Title>?>(null, Session.isSignedIn()) {
        value = null
        value = try {
            Result.success(Session.whatsNewCatalog())
        } catch (c: CancellationException) {
            throw c
        } catch (t: Throwable) {
            Log.w("WhatsNew", "screen catalog failed", t)
            Result.failure<List<Title>>(t)
        }.getOrDefault(emptyList())
    }

    val firstFocus = remember { FocusRequester() }
    // The key is null while loading and true or false afterwards, so this runs again only when the
    // list changes between those states. requestFocus throws if the requester is not yet attached
    // to a node, and that error is ignored.
    LaunchedEffect(items?.isNotEmpty()) {
        if (!items.isNullOrEmpty()) {
            try { firstFocus.requestFocus() } catch (_: Throwable) {}
        }
    }

    // Captured once per loaded list so that recompositions do not move titles between day groups.
    val now = remember(items) { nowEpochSeconds() }
    // groupBy keeps first-seen order, so group order follows the catalog rather than the day
    // count: days 0, 2, 0 give a "0" group holding the first and third titles, then a "2" group.
    val groups = remember(items, now) {
        (items ?: emptyList()).groupBy { daysAgo(it.addedAt, now) }
    }

    LazyVerticalGrid(
        columns = GridCells.Fixed(if (compact) 3 else 6),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = pad, end = pad, top = 60.dp, bottom = 48.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The header spans the full row width whatever the column count (3 when compact, 6
        // otherwise).
        item(key = "wn-header", span = { GridItemSpan(maxLineSpan) }) {
            Column(Modifier.fillMaxWidth().padding(bottom = 2.dp)) {
                Text(tr("wn_title"), style = Type.screenTitle, color = Tokens.white)
                Text(
                    if (items == null || items!!.isEmpty()) tr("wn_subtitle")
                    else "${items!!.size} ${tr("cat_titles")}",
                    style = Type.caption, color = Tokens.text3,
                )
            }
        }

        // Copied into a local val so the null and empty checks smart-cast within this builder.
        val all = items
        if (all == null) {
            // Loading placeholders while the catalog is fetched.
            items((if (compact) 9 else 12)) { placeholderCell() }
        } else if (all.isEmpty()) {
            item(key = "wn-empty", span = { GridItemSpan(maxLineSpan) }) { EmptyWhatsNew() }
        } else {
            // Each day group emits a full-width header and then its cards. The day number keeps
            // header keys unique because groupBy yields each day only once.
            for ((days, list) in groups) {
                item(key = "wn-day-$days", span = { GridItemSpan(maxLineSpan) }) {
                    DayHeader(days)
                }
                // Card keys are title ids and must be unique across the whole grid, so a title id
                // may appear only once in the catalog.
                items(list, key = { it.id }) { t ->
                    WhatsNewCell(
                        t, days,
                        focus = if (t == all.first()) firstFocus else null,
                        onOpen = onOpen,
                    )
                }
            }
        }
    }
}

@Composable
private fun DayHeader(days: Int) {
    val __wn_day_label = dayLabel(days)
    Text(
        __wn_day_label,
        style = Type.rowTitle, color = Tokens.white,
        modifier = Modifier.padding(top = 8.dp, bottom = 2.dp),
    )
}

@Composable
private fun WhatsNewCell(t: Title, days: Int, focus: FocusRequester?, onOpen: (Title) -> Unit) {
    val shape = RoundedCornerShape(Radius.s)
    // Series only: the newest episode on record (season/episode label), via one
    // detail fetch per card.
    val season by produceState<String?>(null, t.id, Session.isSignedIn()) {
        if (!t.isSeries) return@produceState
        if (!Session.isSignedIn()) return@produceState
        val detail = runCatching { Session.repository.details(t) }.getOrNull() ?: return@produceState
        // Compares season first, then episode number: S1 E10 and S2 E1 give S2 E1.
        val latest = detail.episodes.maxWithOrNull(compareBy({ it.season }, { it.number }))
            ?: return@produceState
        value = "S${latest.season} E${latest.number}"
    }

    val base = Modifier.fillMaxWidth().aspectRatio(2f / 3f)
    // The requester is attached only to the one card chosen by the caller. Other cards use the
    // plain modifier.
    val mod = if (focus != null) base.focusRequester(focus) else base
    FocusSurface(
        shape = shape,
        modifier = mod,
        onClick = { onOpen(t) },
    ) { _ ->
        TitleArt(t, Modifier.fillMaxSize())

        // Legibility scrim + overlay text.
        Box(
            Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color.Transparent, Tokens.scrimStrong))),
        )

        Box(
            Modifier
                .align(Alignment.TopStart)
                .padding(8.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(Color(0x9910131A))
                .padding(horizontal = 8.dp, vertical = 3.dp),
        ) {
            val kind = if (t.isSeries) trOr("wn_kind_series", "Series")
                       else trOr("wn_kind_movie", "Movie")
            // With a label this gives "Series · Latest S2 E1" (English fallbacks). Without one the
            // suffix is empty and only "Series" or "Movie" shows.
            val latest = season?.let { " · ${trOr("wn_latest", "Latest")} $it" } ?: ""
            Text(
                "$kind$latest",
                style = Type.overline, color = Tokens.accent,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        // The rating plate is hidden when the rating text is empty or exactly "0.0".
        if (t.rating.isNotEmpty() && t.rating != "0.0") {
            Row(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(Tokens.scrimPlate)
                    .padding(horizontal = 6.dp, vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                Text("★", fontSize = 10.sp, color = Tokens.gold)
                Text(t.rating, fontSize = 10.sp, fontWeight = FontWeight.Bold, color = Tokens.white)
            }
        }

        Column(Modifier.align(Alignment.BottomStart).padding(10.dp)) {
            Text(
                t.title, style = Type.cardTitle, color = Tokens.white,
                maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            // The day phrase fills the {0} slot, so a card in the 1-day group reads "Added
            // Yesterday" with the fallback strings.
            Text(
                trOr("wn_added", "Added {0}").replace("{0}", dayLabel(days)),
                style = Type.caption, color = Color(0xCCFFFFFF),
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun EmptyWhatsNew() {
    // Shown when the loaded list is empty, which includes a failed fetch.
    Box(
        Modifier.fillMaxWidth().height(320.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("🆕", fontSize = 40.sp)
            Text(
                trOr("wn_empty_week", "Nothing new this week"),
                style = Type.rowTitle, color = Tokens.white,
                modifier = Modifier.padding(top = 12.dp),
            )
            Text(
                tr("wn_empty_sub"),
                style = Type.body, color = Tokens.text2,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 6.dp).widthIn(max = 420.dp),
            )
        }
    }
}

/** Whole days between an added-epoch and now; unknown dates sort as "today". */
private fun daysAgo(addedAt: Long, nowSec: Long): Int {
    // Missing or non-positive timestamps count as day 0, so those titles group under "Today".
    if (addedAt <= 0L) return 0
    // Integer division rounds down: a gap of 172,799 seconds is 1 day, and 172,800 is 2 days.
    // Timestamps later than now give a negative result that is clamped to 0.
    return (((nowSec - addedAt) / 86_400L).toInt()).coerceAtLeast(0)
}

@Composable
private fun dayLabel(days: Int): String = when (days) {
    // 0 and 1 get their own phrases. Any other count is placed into the {0} template, for example
    // "5 days ago".
    0 -> trOr("wn_day_today", "Today")
    1 -> trOr("wn_day_yesterday", "Yesterday")
    else -> trOr("wn_day_days_ago", "{0} days ago").replace("{0}", days.toString())
}

/** A loading cell: a plain poster-shaped block while the catalogue is fetched. */
@Composable
private fun placeholderCell() {
    // Uses the same 2:3 shape and corner radius as WhatsNewCell, so loaded cards take the
    // placeholders' space.
    Box(
        Modifier.fillMaxWidth().aspectRatio(2f / 3f)
            .clip(RoundedCornerShape(Radius.s)).background(Tokens.bg2),
    )
}

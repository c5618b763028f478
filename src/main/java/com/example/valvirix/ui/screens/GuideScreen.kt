package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.Log
import com.example.valvirix.data.Session
import com.example.valvirix.data.XtreamContentRepository
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Programme
import com.example.valvirix.domain.Title
import com.example.valvirix.i18n.tr
import com.example.valvirix.platform.formatClockTime
import com.example.valvirix.platform.nowEpochSeconds
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.components.ChannelLogo
import com.example.valvirix.ui.components.EmptyState
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.entrance
import com.example.valvirix.ui.components.pageGutter
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.nav.catchUpTitle
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private const val TAG = "Guide"

/**
 * TV guide screen: filter chips for "All Channels", "Favorites" and each live category,
 * Channel / Now / Next / Later column headers and the channel list for the selected filter.
 */
@Composable
fun GuideScreen(
    onPlay: (Channel) -> Unit,
    onOpenTitle: (Title, String) -> Unit = { _, _ -> },
) {
    val first = remember { FocusRequester() }
    // requestFocus throws when no focusable node holds this requester yet, for example while the
    // list is still loading or empty. The failure is swallowed so the screen still opens,
    // with the request made again once the channel rows are shown.
    LaunchedEffect(Unit) { runCatching { first.requestFocus() } }

    val compact = LocalIsCompact.current

    val signedIn = Session.isSignedIn()
    var filter by remember { mutableStateOf("All Channels") }

    // Favourite channel ids; a change re-fetches the channel list.
    val favIds = Session.favoriteChannelIds

    // Live categories for the filter chips. Empty when signed out / source error.
    // Synthetic buckets are left out of the chips below.
    val cats by produceState(initialValue = emptyList<com.example.valvirix.domain.Category>(), signedIn) {
        if (!signedIn) { value = emptyList(); return@produceState }
        // Same rule as below: cancellation passes through and any other failure becomes an empty
        // chip list.
        value = try { Session.repository.liveCategories() }
        catch (ce: kotlinx.coroutines.CancellationException) { throw ce }
        catch (t: Throwable) { Log.w(TAG, "live categories failed", t); emptyList<com.example.valvirix.domain.Category>() }
    }

    // Channels for the selected filter. Re-fetches whenever the filter or the favourites change.
    //
    // loadingChannels starts as signedIn, so a signed-out guide never shows the loading state.
    var loadingChannels by remember(signedIn, filter, favIds) { mutableStateOf(signedIn) }
    val channels by produceState(initialValue = emptyList<Channel>(), signedIn, filter, favIds) {
        loadingChannels = signedIn
        if (!signedIn) { value = emptyList(); loadingChannels = false; return@produceState }
        value = try {
            // Passing the current favIds ties the result to the same set that keys this fetch.
            if (filter == "Favorites") Session.repository.favoriteChannels(favIds)
            else Session.repository.channels(filter)
        } catch (ce: kotlinx.coroutines.CancellationException) {
            // Cancellation is rethrown because a change of filter, favourites or sign-in cancels
            // the running fetch. Catching it would log a false failure and publish an empty list
            // for a filter that is no longer selected.
            throw ce
        } catch (t: Throwable) {
            val what = if (filter == "Favorites") "favorite channels" else "channels in \"$filter\""
            Log.w(TAG, "$what failed", t)
            emptyList<Channel>()
        }
        // Reached after both success and failure, because failure yields an empty list instead of
        // throwing. On cancellation the next run sets the flag again.
        loadingChannels = false
    }

    // Initial focus for the first row once it exists; made only until it succeeds once.
    var initialFocusDone by remember { mutableStateOf(false) }
    LaunchedEffect(loadingChannels, channels) {
        if (!initialFocusDone && !loadingChannels && channels.isNotEmpty()) {
            withFrameNanos { }
            initialFocusDone = runCatching { first.requestFocus() }.isSuccess
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .padding(top = 60.dp),
    ) {
        // Header — screen title + subtitle.
        Column(Modifier.entrance().padding(start = pageGutter(), bottom = 8.dp)) {
            Text(tr("gd_title"), color = Tokens.white, style = Type.screenTitle)
            Text(tr("gd_subtitle"), color = Tokens.text3, style = Type.caption)
        }

        // Category filter chips (All Channels + Favorites + per-category).
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(start = stagePad(), top = 2.dp, end = stagePad(), bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The filter holds fixed untranslated keys while the chip shows translated text, so
            // the selection and the checks below do not depend on the locale.
            FilterChip(tr("gd_all_channels"), selected = filter == "All Channels",
                onClick = { filter = "All Channels" })
            FilterChip("♥ ${tr("browse_favorites")}", selected = filter == "Favorites",
                onClick = { filter = "Favorites" })
            // Category chips store the category label as the filter, which is then passed to
            // channels().
            cats.filter { it.label !in XtreamContentRepository.SYNTHETIC_BUCKETS }.forEach { cat ->
                FilterChip(cat.label, selected = filter == cat.label, onClick = { filter = cat.label })
            }
        }

        // Column headers - channel and the Now / Next / Later columns.
        if (!compact) Row(Modifier.padding(start = stagePad(), top = 2.dp, bottom = 6.dp)) {
            // The first three columns have fixed widths (230, 342 and 222 dp), and Later fills the
            // rest. These headers are hidden in the compact layout.
            Text(tr("gd_channel"), color = Tokens.text3, style = Type.caption,
                modifier = Modifier.width(230.dp))
            Text(tr("gd_now"), color = Tokens.text3, style = Type.caption,
                modifier = Modifier.width(342.dp))
            Text(tr("gd_next"), color = Tokens.text3, style = Type.caption,
                modifier = Modifier.width(222.dp))
            Text(tr("gd_later"), color = Tokens.text3, style = Type.caption)
        }

        // Guide rows for the selected filter.
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = stagePad(), bottom = 40.dp),
        ) {
            guideListContent(
                loadingChannels = loadingChannels,
                channels = channels,
                filter = filter,
                signedIn = signedIn,
                first = first,
                onPlay = onPlay,
                onOpenTitle = onOpenTitle,
            )
        }
    }
}

@Composable
private fun FilterChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // One shape is shared by the surface and the clip so that the focus outline and the fill
    // match.
    val shape = RoundedCornerShape(Radius.pill)
    FocusSurface(shape = shape, modifier = Modifier.height(34.dp), 1.05f,
        onClick = onClick) { focused ->
        val bg = when { focused -> Tokens.accent; selected -> Tokens.bg3; else -> Tokens.scrimPlate }
        // Clip comes before background so the fill follows the rounded shape, and padding comes
        // after it so the fill also covers the side insets.
        Box(Modifier.clip(shape).background(bg)
            .padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center) {
            // A single line keeps long labels from growing past the fixed 34dp chip height.
            Text(label, style = MaterialTheme.typography.labelLarge,
                color = Tokens.text0, maxLines = 1)
        }
    }
}

@Composable
private fun EmptyBox(text: String) {
    Box(Modifier.fillMaxWidth().height(96.dp),
        contentAlignment = Alignment.Center) {
        // Text uses this color unless the style sets its own.
        CompositionLocalProvider(LocalContentColor provides Tokens.text1) {
            Text(text, style = MaterialTheme.typography.titleMedium)
        }
    }
}

// Converts a size to sp, scaled by the current font scale.
private fun Density.guideSp(value: Float) = (value * fontScale).sp

@Composable
private fun GuideRow(
    c: Channel, signedIn: Boolean, focus: FocusRequester, onPlay: (Channel) -> Unit,
    onOpenTitle: (Title, String) -> Unit,
) {
    // Lookups launched here are cancelled when the row leaves composition.
    val scope = rememberCoroutineScope()
    val compact = LocalIsCompact.current
    // На телефоне ячейки компактнее.
    val nowCellW = if (compact) 200.dp else 334.dp
    val progCellW = if (compact) 150.dp else 214.dp

    // реальная программа (если вошли и есть данные), при ошибке — пустой список
    val progs by produceState(emptyList<Programme>(), c.id, signedIn) {
        // The producer restarts whenever the channel id or sign-in state changes. When signed out
        // the list stays empty, and any failure while loading also yields an empty list.
        value = if (!signedIn) emptyList() else run {
            runCatching {
                val nowSec = nowEpochSeconds()
                val full = Session.repository.fullEpg(c.id)
                if (full.isNotEmpty()) {
                    // Сперва идёт прошлое, потом «сейчас и дальше» в порядке эфира.
                    val nowIdx = full.indexOfFirst { it.end > nowSec }.let { if (it >= 0) it else full.size }
                    // Из прошлого берём две последние передачи с архивом, дальше — с текущей; всего не больше 12.
                    val past = full.take(nowIdx).filter { it.hasArchive }.takeLast(2)
                    (past + full.drop(nowIdx)).take(12)
                } else {
                    // This fallback runs only when the full guide is empty. It asks for six
                    // upcoming entries instead.
                    Session.repository.epg(c.id, 6)
                }
            }.getOrDefault(emptyList())
        }
    }
    // Real cells appear only when signed in and the list is non-empty. Otherwise a single "no
    // data" cell stands in and still takes the row's focus.
    val useReal = signedIn && progs.isNotEmpty()
    // доля уже прошедшего времени текущей передачи
    val nowSec = nowEpochSeconds()
    val nowProg = progs.firstOrNull { it.start <= nowSec && it.end > nowSec }
    // The zero-length check prevents dividing by zero. Example: start 1000, end 4600, now 1900
    // gives 900 / 3600 = 0.25.
    val pct = if (nowProg != null && nowProg.end > nowProg.start)
        ((nowSec - nowProg.start).toFloat() / (nowProg.end - nowProg.start)).coerceIn(0f, 1f) else 0f

    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // канал: № · логотип · название (инициалы рисуются под логотипом как плейсхолдер)
        Row(
            Modifier.width(if (compact) 150.dp else 230.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("${c.number}", modifier = Modifier.width(30.dp), color = Tokens.text3, style = Type.numericCaption)
            Box(
                Modifier.size(34.dp).clip(RoundedCornerShape(Radius.s)).background(Color(c.colorArgb)),
                contentAlignment = Alignment.Center,
            ) {
                // Box draws later children on top, so the logo covers the initials whenever it
                // renders.
                Text(c.initials, color = Tokens.white, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
                ChannelLogo(c.logoUrl, Modifier.fillMaxSize())
            }
            Text(c.name, color = Tokens.text1, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
        // горизонтальная лента программ — первая ячейка получает фокус
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // реальная программа; прошедшие и идущие передачи с архивом открываются как тайтл
            if (useReal) progs.forEachIndexed { i, p ->
                val t = p.title.ifBlank { "—" }
                // Only the first cell receives the row's focus requester, so focus lands at the
                // start of the strip.
                val cellFocus = if (i == 0) focus else null
                // These use the same `nowSec` as the progress value, so `past` and `live` are
                // exclusive. A programme is live when start ≤ now < end.
                val past = p.end <= nowSec
                val live = !past && p.start <= nowSec
                when {
                    // The timeshift URL is looked up on the tap; if there is none, the tap does nothing.
                    past && p.hasArchive -> ProgCell("⟲ $t", tr("gd_catchup"), progCellW, false, 0f, cellFocus, null,
                        catchUpAction(p, scope, onOpenTitle, c))
                    live && p.hasArchive -> ProgCell("⟲ $t", tr("gd_watch_from_start"), nowCellW, true, pct, cellFocus, p.description,
                        catchUpAction(p, scope, onOpenTitle, c))
                    // A live programme without archive plays the channel itself, not a title.
                    live -> ProgCell(t, tr("gd_now"), nowCellW, true, pct, cellFocus, p.description) { onPlay(c) }
                    // описание передаём и будущим плиткам
                    else -> ProgCell(t, fmtTime(p.start), progCellW, false, 0f, cellFocus, p.description) { onPlay(c) }
                }
            } else ProgCell(tr("gd_no_data"), "", nowCellW, false, 0f, focus) { onPlay(c) }
        }
    }
}

/**
 * Null, zero or negative epochs render as an empty string instead of a clock time.
 */
private fun fmtTime(epochSec: Long?): String = if (epochSec != null && epochSec > 0) formatClockTime(epochSec) else ""

// Resolves a timeshift stream for a past programme and opens it; failures are ignored.
private fun playCatchUp(scope: CoroutineScope, onOpenTitle: (Title, String) -> Unit, c: Channel, p: Programme) {
    scope.launch {
        // Seconds are truncated to whole minutes, with a floor of one. For example, 1800 s gives
        // 30, while 45 s gives 0 and so becomes 1; an end before the start also gives 1.
        val durMin = (((p.end - p.start) / 60).toInt()).coerceAtLeast(1)
        // A null URL ends the coroutine just like a thrown error, so onOpenTitle never runs.
        val tsUrl = runCatching { Session.repository.timeshiftUrl(c.id, p.start, durMin) }.getOrNull() ?: return@launch
        onOpenTitle(catchUpTitle(c, p, tsUrl), c.name + " · " + p.title)
    }
}

/**
 * Width comes from the caller while height fills the row, and focus lets the caller move focus
 * onto this cell.
 */
@Composable
private fun ProgCell(
    title: String,
    time: String,
    width: Dp,
    now: Boolean,
    pct: Float,
    focus: FocusRequester?,
    description: String? = "",
    onClick: () -> Unit,
) {
    // Box children are painted in order, so the background must come first or it would cover the
    // marker and text drawn after it.
    FocusSurface(
        onClick = onClick,
        modifier = Modifier.width(width).height(72.dp).then(if (focus != null) Modifier.focusRequester(focus) else Modifier),
    ) { focused ->
        Box(
            Modifier.fillMaxSize()
                .background(Tokens.bg2)
        )
        // Red marker on the left edge of the programme airing now
        if (now) Box(Modifier.fillMaxHeight().width(3.dp).background(Tokens.danger))
        // The 14dp padding keeps the text clear of the 3dp marker.
        Column(Modifier.align(Alignment.CenterStart).padding(horizontal = 14.dp)) {
            Text(
                title,
                color = Tokens.white,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // While focused, the description replaces the time line if there is one
            Text(
                if (focused && !description.isNullOrBlank()) description else time,
                color = Tokens.text3,
                fontSize = 12.sp,
                maxLines = if (focused && !description.isNullOrBlank()) 2 else 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The NOW tag and progress bar appear only for the airing programme, so pct has no effect
        // when now is false.
        if (now) {
            Text(
                "NOW",
                Modifier.align(Alignment.TopEnd).padding(6.dp),
                color = Tokens.danger,
                style = Type.overline
            )
            // Progress bar of the running programme
            Box(
                Modifier.align(Alignment.BottomStart).fillMaxWidth().height(3.dp)
                    .background(Color(0x29FFFFFF))
            ) {
                // pct is clamped so a value outside 0 to 1 draws an empty or full bar, e.g. 1.4
                // fills the whole width.
                Box(
                    Modifier.fillMaxHeight().fillMaxWidth(pct.coerceIn(0f, 1f))
                        .background(Tokens.white)
                )
            }
        }
    }
}

// Body of the guide list: a loading item, an empty-state item, or one row per channel.
internal fun LazyListScope.guideListContent(
    loadingChannels: Boolean,
    channels: List<Channel>,
    filter: String,
    signedIn: Boolean,
    first: FocusRequester,
    onPlay: (Channel) -> Unit,
    onOpenTitle: (Title, String) -> Unit,
) {
    val isLoading = loadingChannels
    // Loading is checked before emptiness, so an empty list during loading shows the spinner
    // rather than an empty-state message.
    when {
        isLoading -> item {
            // A single item holds the spinner, so no channel rows or empty state appear while
            // loading.
            Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        }
        channels.isEmpty() -> item {
            // Exact, case-sensitive match; any other filter value, including a differently cased
            // one, gets the playlist message.
            if (filter == "Favorites")
                EmptyState(glyph = "★", title = "No favourite channels",
                    subtitle = "Select Edit to mark channels as favourite.")
            else
                EmptyState(glyph = "▦", title = "No channels in this playlist",
                    subtitle = "The playlist parsed but exposed no streams or catch-up channels.")
        }
        else -> itemsIndexed(channels) { i, c ->
            // The first row takes the screen's initial focus.
            GuideRow(c, signedIn, if (i == 0) first else remember { FocusRequester() }, onPlay, onOpenTitle)
        }
    }
}

// Content of a filter chip: the label centred in a bordered box, highlighted when selected.
@Composable
private fun BoxScope.filterChipContent(
    sel: Boolean,
    shape: RoundedCornerShape,
    label: String,
    focused: Boolean,
) {
    // Background and border come before padding, so they span the 14dp side insets as well as the
    // label.
    Box(
        Modifier
            .background(if (sel) Tokens.accentSoft else Tokens.bg2)
            .border(1.dp, if (sel) Tokens.accent else Tokens.line, shape)
            .padding(horizontal = 14.dp)
            .fillMaxHeight(),
        contentAlignment = Alignment.Center
    ) {
        // One line only, so a long label cannot make the chip taller than its parent's height.
        Text(label, color = if (sel) Tokens.accent else Tokens.text2,
            fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            maxLines = 1)
    }
}

// Click action that starts catch-up playback of a programme on the given channel.
private fun catchUpAction(
    p: Programme,
    scope: CoroutineScope,
    onOpenTitle: (Title, String) -> Unit,
    c: Channel,
): () -> Unit = { playCatchUp(scope, onOpenTitle, c, p) }

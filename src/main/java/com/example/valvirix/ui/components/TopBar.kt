/*
 * Draws the app's top navigation chrome in one of two layouts, chosen by LocalIsCompact. The
 * compact layout stacks the brand and action buttons over a row of nav items. The wide layout puts
 * everything in one row and adds a clock and an offline pill. Nav items come from a fixed
 * destination list, and the first one carries TopBarFocusAnchor. Each focusable control remembers
 * its own MutableInteractionSource and switches colour, scale or ring from the focus state it
 * collects. Values read from Session (offline flag, refresh flag, unread count, cache age) decide
 * what is shown. Clicks go out through the caller's callbacks or through Session's refresh and
 * retry calls.
 */
package com.example.valvirix.ui.components

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.Session
import com.example.valvirix.data.refreshCatalog
import com.example.valvirix.i18n.tr
import com.example.valvirix.platform.formatClockTime
import com.example.valvirix.platform.nowEpochSeconds
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.nav.Screen
import com.example.valvirix.ui.theme.Motion
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type
import kotlinx.coroutines.delay
import kotlin.math.max

/**
 * Pairs a route with a translation key, which tr resolves each time the item is drawn.
 */
private data class NavDest(val screen: Screen, val labelKey: String)

/**
 * List order is the left-to-right order of the nav items in both layouts, and index 0 is the one
 * that receives the focus anchor.
 */
private val destinations = listOf(
    NavDest(Screen.Home, "nav_home"),
    NavDest(Screen.Live, "nav_live"),
    NavDest(Screen.Movies, "nav_movies"),
    NavDest(Screen.Series, "nav_series"),
)

val TopBarHeight = 64.dp         // desktop: single row
/**
 * The compact total splits as a 44dp brand/actions row (the weighted remainder), a 32dp nav row
 * and the 8dp tail: 44 + 32 + 8 = 84.
 */
val TopBarHeightCompact = 84.dp  // compact: two-row stack (brand/actions over the nav)

// Empty band below the compact nav row.
private val CompactFadeTail = 8.dp

// Soft dark glyph shadow for chrome text drawn over artwork.
private val ChromeTextShadow = Shadow(Color.Black.copy(alpha = 0.8f), Offset.Zero, 10f)

/** The nav height the content must clear, regardless of which layout draws it. */
@Composable
fun topBarHeight(): Dp = if (LocalIsCompact.current) TopBarHeightCompact else TopBarHeight

/** Per-screen top inset: clears the nav with a 10dp margin. */
@Composable
fun topBarInset(): Dp = topBarHeight() + 10.dp

/**
 * The selected tab is the destination whose screen equals active. The compact branch returns
 * early, so the wide code runs only when LocalIsCompact is false.
 */
@Composable
fun TopBar(
    active: Screen,
    onSelect: (Screen) -> Unit,
    onSearch: () -> Unit,
    onProfile: () -> Unit,
    onNotifications: () -> Unit = {},
) {
    // Both gradient stops are transparent: the chrome draws no visible backdrop.
    val compact = LocalIsCompact.current
    val scrim = Brush.verticalGradient(listOf(Color.Transparent, Color.Transparent))
    // The compact branch has no clock, no offline pill and no DOWN focus link to the content.
    if (compact) {
        // Compact layout: brand and actions share the first row, the nav
        // sits on a second row under them.
        Column(
            Modifier.fillMaxWidth().height(TopBarHeightCompact).background(scrim),
        ) {
            // weight(1f) makes this row take whatever height the fixed 32dp nav row and the 8dp
            // tail leave, which is 44dp of the 84dp column.
            Row(
                Modifier.fillMaxWidth().weight(1f).padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Brand()
                // The weighted empty box absorbs the free width, so every control after it is
                // pushed to the trailing edge.
                Box(Modifier.weight(1f))
                NotificationBell(onNotifications)
                IconPill(AppIconKind.Search, onSearch)
                RefreshAction()
                // The avatar always shows the literal letter "Y" here, and the same holds in the
                // wide layout.
                Avatar("Y", onProfile)
            }
            Row(
                Modifier.fillMaxWidth().height(32.dp).padding(horizontal = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only the Home item gets the requester, so requesting focus on TopBarFocusAnchor
                // lands on the first tab.
                destinations.forEachIndexed { i, dest ->
                    NavItem(
                        label = tr(dest.labelKey),
                        selected = active == dest.screen,
                        modifier = if (i == 0) Modifier.focusRequester(TopBarFocusAnchor) else Modifier,
                    ) { onSelect(dest.screen) }
                }
            }
            // Empty tail band below the nav row.
            Box(Modifier.fillMaxWidth().height(CompactFadeTail))
        }
        // Returning here keeps the wide Row out of the compact composition.
        return
    }
    // focusProperties sits before padding, so the DOWN override applies to the whole row and not
    // only to the padded content area.
    Row(
        Modifier.fillMaxWidth().height(TopBarHeight).background(scrim)
            // DOWN from the chrome lands on the content anchor.
            .focusProperties { down = contentFocusAnchor }
            .padding(horizontal = stagePad()),
        horizontalArrangement = Arrangement.spacedBy(28.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Brand()
        destinations.forEachIndexed { i, dest ->
            NavItem(
                label = tr(dest.labelKey),
                selected = active == dest.screen,
                modifier = if (i == 0) Modifier.focusRequester(TopBarFocusAnchor) else Modifier,
            ) { onSelect(dest.screen) }
        }
        // This spacer splits the row: brand and tabs on the left, status and actions on the right.
        Box(Modifier.weight(1f))
        // Clock ticks while the chrome is up; offline mode shows a reconnect pill.
        val now by produceState(nowEpochSeconds()) {
            // The endless loop ends when produceState's coroutine is cancelled as this row leaves
            // composition. Because it waits 20s per step, the clock can trail real time by up to
            // 20 seconds.
            while (true) {
                delay(20_000L)
                value = nowEpochSeconds()
            }
        }
        // The same now value is passed to the pill, so its cache age advances on the clock's 20s
        // ticks.
        if (Session.isOffline) OfflinePill(now)
        Text(
            formatClockTime(now),
            color = Tokens.text2,
            style = Type.numericCaption,
        )
        NotificationBell(onNotifications)
        IconPill(AppIconKind.Search, onSearch)
        RefreshAction()
        Avatar("Y", onProfile)
    }
}

/** Chrome refresh trigger: reloads the catalog unless a refresh is already running. */
@Composable
private fun RefreshAction() {
    // loading is read during composition, and the click lambda captures it, so a click made while
    // a refresh runs does nothing.
    val loading = Session.isRefreshing
    // Spins the glyph while a refresh runs.
    val spin = rememberInfiniteTransition(label = "refreshSpin")
    // The transition runs all the time. Its angle is applied only while loading, so the glyph sits
    // still at 0° otherwise.
    val angle by spin.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing)),
        label = "angle",
    )
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    Box(
        Modifier
            .size(if (LocalIsCompact.current) 32.dp else 38.dp).clip(CircleShape)
            .background(if (focused) Tokens.white else Tokens.materialFill)
            .tvClickable(interaction) { if (!loading) Session.refreshCatalog() },
        contentAlignment = Alignment.Center,
    ) {
        // Tint precedence is focused (bg0 on the white fill), then loading (accent), then white.
        // Rotation is done in graphicsLayer, so spinning does not change the layout.
        AppIcon(
            AppIconKind.Refresh,
            if (loading) Modifier.graphicsLayer { rotationZ = angle } else Modifier,
            if (focused) Tokens.bg0 else if (loading) Tokens.accent else Tokens.white,
            17.dp,
        )
    }
}

@Composable
private fun Brand() {
    // The compact layout shrinks the spacing, badge and title size together: 7dp, 24dp and 17sp
    // against 9dp, 28dp and 20sp.
    val compact = LocalIsCompact.current
    Row(
        horizontalArrangement = Arrangement.spacedBy(if (compact) 7.dp else 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BrandLogoBadge(if (compact) 24.dp else 28.dp, Radius.s)
        Text(
            Session.appDisplayName, color = Tokens.white,
            fontSize = if (compact) 17.sp else 20.sp,
            fontWeight = FontWeight.Bold,
            // Glyph shadow keeps the title legible over bright artwork.
            style = LocalTextStyle.current.copy(shadow = ChromeTextShadow),
        )
        ProPill()
    }
}

/** Inbox trigger with an accent unread badge when there are unread notifications. */
@Composable
private fun NotificationBell(onClick: () -> Unit) {
    // With TopStart alignment the bell sets the box size, and the badge is aligned to its top end
    // and then nudged outward.
    Box(contentAlignment = Alignment.TopStart) {
        IconPill(AppIconKind.Bell, onClick)
        val unread = Session.unreadNotificationCount
        // The badge appears only for a positive count. Counts above 9 collapse, so 3 shows "3" and
        // 12 shows "9+".
        if (unread > 0) {
            // Rounded-rect pill with a bg0 ring.
            val pill = RoundedCornerShape(Radius.pill)
            // defaultMinSize keeps a single digit in an 18dp pill, and wider text such as "9+"
            // only grows it sideways, using the 4dp horizontal padding.
            Box(
                Modifier.align(Alignment.TopEnd)
                    .offset(x = 5.dp, y = (-4).dp)
                    .defaultMinSize(18.dp, 18.dp)
                    .clip(pill)
                    .background(Tokens.accent).border(2.dp, Tokens.bg0, pill)
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    if (unread > 9) "9+" else unread.toString(),
                    color = Tokens.accentInk, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    // Line height trimmed at both ends so the count centers in the badge.
                    lineHeight = 10.sp,
                    style = LocalTextStyle.current.copy(lineHeightStyle = LineHeightStyle(
                        LineHeightStyle.Alignment.Center,
                        LineHeightStyle.Trim.Both)),
                )
            }
        }
    }
}

/** Offline pill: clicking retries going online; shows the cache age when known. */
@Composable
private fun OfflinePill(nowSeconds: Long) {
    // Each click bumps retryTick, and the new key restarts the LaunchedEffect below. Starting at 0
    // means nothing runs on first composition.
    var retryTick by remember { mutableStateOf(0) }
    var reconnecting by remember { mutableStateOf(false) }
    // reconnecting is set before Session.retryOnline is called and cleared after it returns, and
    // meanwhile the label reads the reconnecting text.
    LaunchedEffect(retryTick) {
        if (retryTick > 0) {
            reconnecting = true
            Session.retryOnline()
            reconnecting = false
        }
    }
    // The cache age at entry advances with the clock passed in.
    val enteredAt = remember { nowEpochSeconds() }
    // A null age means no cache time is known, and the label falls back to the plain offline text.
    val baseAge = Session.offlineCacheAgeSeconds
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // materialFill at rest, focusRing when focused; line-coloured ring at rest.
    val pill = RoundedCornerShape(Radius.pill)
    // Clicks are ignored while reconnecting is true, so the retry counter cannot stack up during a
    // pending retry.
    Row(
        Modifier.clip(pill)
            .background(if (focused) Tokens.focusRing else Tokens.materialFill)
            .border(1.dp, if (focused) Tokens.focusRing else Tokens.line, pill)
            .tvClickable(interaction) { if (!reconnecting) retryTick++ }
            .padding(horizontal = 10.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Small warning-coloured status dot.
        Box(Modifier.size(7.dp).clip(CircleShape).background(Tokens.warning))
        Text(
            when {
                reconnecting -> tr("ply_reconnecting")
                // The shown age is baseAge plus the time since the pill first composed. Example:
                // baseAge 3000, enteredAt 1000, now 1700 gives 3700s, which renders as "1h".
                baseAge != null -> tr("offline_label") + " · " + tr("offline_updated_ago")
                    .replace("{0}", ageUnit(baseAge + (nowSeconds - enteredAt)))
                else -> tr("offline_label")
            },
            // bg0 label on the focused fill, text1 at rest.
            color = if (focused) Tokens.bg0 else Tokens.text1,
            style = Type.caption,
            maxLines = 1,
        )
    }
}

/**
 * Negative input is clamped to 0. Integer division truncates toward the smaller unit count, for
 * example 30s → "1m", 7199s → "1h" and 90000s → "1d".
 */
private fun ageUnit(secs: Long): String {
    val s = max(0L, secs)
    return when {
        // The max(1, …) floor means anything under a minute still reads "1m", never "0m".
        s < 3_600L -> "${max(1L, s / 60)}m"
        s < 86_400L -> "${s / 3_600}h"
        else -> "${s / 86_400}d"
    }
}

@Composable
private fun NavItem(
    label: String, selected: Boolean,
    modifier: Modifier = Modifier, onClick: () -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // Compact: the active route wears the chip fill too, not only the focused one.
    val lifted = focused || (selected && LocalIsCompact.current)
    Text(
        label,
        modifier = modifier
            .clip(RoundedCornerShape(Radius.s))
            .background(if (lifted) chromeChipFill() else Color.Transparent)
            .tvClickable(interaction, onClick)
            .padding(
                horizontal = if (LocalIsCompact.current) 7.dp else 8.dp,
                vertical = if (LocalIsCompact.current) 4.dp else 6.dp,
            ),
        // Focused or selected items are white, resting ones text2.
        color = when {
            // The selected item keeps the white text even when it is not lifted, so the active
            // route stays distinct in the wide layout.
            focused || selected -> Tokens.white
            else -> Tokens.text2
        },
        style = Type.navLabel.copy(shadow = ChromeTextShadow),
        maxLines = 1,
    )
}

/** Translucent fill and border for chrome chips drawn over artwork. */
private fun chromeChipFill(): Color = Color.Black.copy(alpha = 0.32f)
/**
 * IconPill uses this border while at rest, and focus swaps it for focusRing.
 */
private fun chromeChipBorder(): Color = Color.White.copy(alpha = 0.16f)

@Composable
private fun IconPill(icon: AppIconKind, onClick: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // Focus scales the pill to 1.08, eased with Motion.focusSpec rather than jumping.
    val scale by animateFloatAsState(
        if (focused) 1.08f else 1.0f,
        Motion.focusSpec(),
        label = "s",
    )
    // graphicsLayer comes before size, so the scale is drawn only. Layout keeps the 32 or 38dp
    // footprint and neighbouring controls do not shift.
    Box(
        Modifier.graphicsLayer { scaleX = scale
            scaleY = scale }.size(if (LocalIsCompact.current) 32.dp else 38.dp).clip(
                CircleShape,
            ).background(if (focused) Tokens.focusRing else chromeChipFill())
            .border(1.dp, if (focused) Tokens.focusRing else chromeChipBorder(), CircleShape)
            .tvClickable(interaction, onClick),
        contentAlignment = Alignment.Center,
    ) {
        // bg0 glyph on the focused fill, white at rest.
        AppIcon(icon, tint = if (focused) Tokens.bg0 else Tokens.white, size = 19.dp)
    }
}

/** The profile avatar: [letter] on an accent disc; it rings and grows on focus. */
@Composable
private fun Avatar(letter: String, onClick: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // The avatar uses the same 1.08 focus scale as IconPill. Its 2dp ring is transparent at rest
    // rather than absent, so the disc looks the same size either way.
    val scale by animateFloatAsState(if (focused) 1.08f else 1.0f, Motion.focusSpec(), label = "a")
    Box(
        Modifier.graphicsLayer { scaleX = scale; scaleY = scale }
            .size(if (LocalIsCompact.current) 32.dp else 38.dp).clip(CircleShape)
            .background(Tokens.accent)
            .border(2.dp, if (focused) Tokens.focusRing else Color.Transparent, CircleShape)
            .tvClickable(interaction, onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(letter, color = Tokens.accentInk, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

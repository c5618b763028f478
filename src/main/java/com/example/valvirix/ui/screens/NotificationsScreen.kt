package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.valvirix.data.AppNotification
import com.example.valvirix.data.Session
import com.example.valvirix.data.orderNoticesForReading
import com.example.valvirix.i18n.tr
import com.example.valvirix.platform.nowEpochSeconds
import com.example.valvirix.ui.components.entrance
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.components.tvClickable
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * Notifications inbox. Opening it marks every notice read. Each notice is a
 * tile with a glyph/colour, title+body, a relative time and an unread dot;
 * activating it opens its route or its title. The header offers "Clear all".
 */
@Composable
fun NotificationsScreen(
    onOpenTitle: (String) -> Unit = {},
    onAction: (String) -> Unit = {},
) {
    val firstItem = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        // requestFocus throws when no node carries firstItem, which happens when the list is
        // empty, so the failure is swallowed rather than crashing the screen.
        runCatching { firstItem.requestFocus() }
        // With the Unit key, this runs once each time the screen enters composition, not on every
        // recomposition.
        Session.markNotificationsRead()   // opening the inbox marks every notice read
    }
    // A kids lock without an unlock hides notices that carry a route.
    val locked = Session.kidsMode && !Session.kidsUnlocked
    // The kids filter runs before ordering, so hidden notices never count toward the empty state
    // or the "Clear all" check.
    val notifs = orderNoticesForReading(visibleNotifications(Session.notifications, locked))

    val pad = stagePad()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = pad,
            end = pad,
            top = 60.dp,
            bottom = 40.dp,
        ),
    ) {
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 900.dp)
                    .padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(tr("notif_title"), color = Tokens.white, style = Type.screenTitle)
                // "Clear all" appears only while at least one notice is visible after the kids
                // filter.
                if (notifs.isNotEmpty()) {
                    // The interaction source is remembered inside the condition, so its focus
                    // state is dropped whenever the button leaves composition.
                    val clearSrc = remember { MutableInteractionSource() }
                    val clearFocused by clearSrc.collectIsFocusedAsState()
                    Text(
                        tr("notif_clear_all"),
                        modifier = Modifier
                            .clip(RoundedCornerShape(Radius.s))
                            .background(if (clearFocused) Tokens.materialFill else Color.Transparent)
                            .tvClickable(clearSrc) { Session.clearNotifications() }
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        color = Tokens.accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }

        if (notifs.isEmpty()) {
            item { EmptyNotifications() }
        } else {
            // The first row takes initial D-pad focus.
            itemsIndexed(notifs) { i, n ->
                NotifRow(
                    n,
                    focusRequester = if (i == 0) firstItem else null,
                    onOpen = { tid -> onOpenTitle(tid) },
                    onAction = { target -> onAction(target) },
                )
            }
        }
    }
}

@Composable
internal fun EmptyNotifications() {
    Box(
        modifier = Modifier
            .entrance()
            .fillMaxWidth()
            .widthIn(max = 900.dp)
            .height(320.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("🔔", fontSize = 40.sp)
            Text(tr("notif_empty_title"), color = Tokens.white, style = Type.rowTitle,
                modifier = Modifier.padding(top = 12.dp))
            Text(tr("notif_empty_sub"), color = Tokens.text2, style = Type.body,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 6.dp).widthIn(max = 420.dp))
        }
    }
}

/** Localise a system notice: prefer the key, substitute `{0}`. */
@Composable
private fun notifText(key: String?, stored: String, arg: String?): String {
    // When key is null, resolvedNotifText ignores the template and returns stored.
    val template = if (key != null) tr(key) else ""
    return resolvedNotifText(key, template, stored, arg)
}

/**
 * Uses the [translated] text of [key] (with `{0}` replaced by [arg]) when the key
 * resolves to something other than itself; otherwise shows [stored].
 */
fun resolvedNotifText(key: String?, translated: String, stored: String, arg: String?): String =
    if (key != null && translated != key) translated.replace("{0}", arg ?: "") else stored

/** Kids lock keeps only route-free notices; else every notice shows. */
fun visibleNotifications(
    all: List<AppNotification>,
    kidsLocked: Boolean,
): List<AppNotification> =
    if (kidsLocked) all.filter { it.route == null } else all

/**
 * A tip notice with no route and no title: there is nowhere to go, so it is
 * shown as plain text rather than a button.
 */
fun isInertNotice(n: AppNotification): Boolean =
    n.route == null && n.titleId == null && n.kind == "tip"

@Composable
internal fun NotifRow(
    n: AppNotification,
    focusRequester: FocusRequester?,
    onOpen: (String) -> Unit,
    onAction: (String) -> Unit,
) {
    val target = n.titleId
    val route = n.route
    // Whether the row is inert decides which control receives the row's focusRequester.
    val inert = isInertNotice(n)
    val shape = RoundedCornerShape(Radius.m)
    Row(
        modifier = Modifier.fillMaxWidth().widthIn(max = 900.dp).padding(vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // INERT MUST STAY INERT: the notice body is rendered as a plain never-
        // focusable Box so D-pad passes straight through to the dismiss control.
        val cardModifier = Modifier.weight(1f)
        // An inert body never takes focus, so the row's focusRequester goes to DismissControl
        // instead. That keeps firstItem attached even when the first notice is inert.
        if (inert) {
            Box(modifier = cardModifier.clip(shape)) { NotifBody(n) }
        } else {
            FocusSurface(
                shape,
                cardModifier
                    .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier),
                1.01f,
                onClick = {
                    if (route != null) {
                        // A route takes precedence over titleId. Following a route leaves the
                        // notice in the list; only the title path dismisses it.
                        onAction(route)
                    } else {
                        // The dismiss runs before onOpen, so the notice is gone even if opening
                        // the title navigates away from this screen.
                        Session.dismissNotification(n.id)   // dismiss it, then open its title
                        // A non-inert notice with neither route nor titleId (kind other than
                        // "tip") only dismisses itself when clicked.
                        target?.let(onOpen)
                    }
                },
            ) { NotifBody(n) }
        }
        // Per-item dismiss "✕" button, at least 48dp.
        DismissControl(id = n.id, focusRequester = if (inert) focusRequester else null)
    }
}

/** The notice body: glyph/colour, title+body, relative time and an unread dot. */
@Composable
private fun NotifBody(n: AppNotification) {
    val shape = RoundedCornerShape(Radius.m)
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(shape)
                .background(Color(n.accentArgb)),
            contentAlignment = Alignment.Center,
        ) { Text(n.glyph, color = Color.White, fontSize = 20.sp) }
        Column(modifier = Modifier.weight(1f)) {
            Text(notifText(n.titleKey, n.title, n.bodyArg), color = Tokens.white,
                fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            val body = notifText(n.bodyKey, n.body, n.bodyArg)
            Text(body, color = Tokens.text2, fontSize = 13.sp,
                modifier = Modifier.padding(top = 3.dp))
        }
        val rel = relTime(n.timeSeconds)
        if (rel.isNotEmpty()) Text(rel, color = Tokens.text3, fontSize = 12.sp)
        // The unread dot appears only for notices whose read flag is still false.
        if (!n.read) {
            Box(
                modifier = Modifier
                    .size(9.dp)
                    .clip(CircleShape)
                    .background(Tokens.accent),
            )
        }
    }
}

/**
 * The per-row ✕. When focused it fills with the material tint and draws a 2dp
 * focus ring.
 *
 * When the body is **inert** (not focusable) this is the row's sole focus target,
 * so [focusRequester] anchors initial DPAD focus on it.
 */
@Composable
private fun DismissControl(id: String, focusRequester: FocusRequester?) {
    val src = remember { MutableInteractionSource() }
    val focused by src.collectIsFocusedAsState()
    val shape = RoundedCornerShape(Radius.s)
    // The end padding comes before clip and background, so the focus fill and ring stay inside the
    // 48dp box.
    Box(
        modifier = Modifier
            .padding(end = 12.dp)
            .heightIn(min = 48.dp)
            .widthIn(min = 48.dp)
            .clip(shape)
            .background(if (focused) Tokens.materialFill else Color.Transparent)
            .then(
                if (focused) Modifier.border(
                    2.dp, Tokens.focusRing, shape
                ) else Modifier
            )
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .tvClickable(src) { Session.dismissNotification(id) },
        contentAlignment = Alignment.Center,
    ) {
        Text("✕", color = if (focused) Tokens.white else Tokens.text3, fontSize = 15.sp)
    }
}

/** Compact relative time: "now / 5m / 3h / 2d". */
private fun relTime(epochSeconds: Long): String {
    // A non-positive time means no timestamp, and NotifBody then renders no time text.
    if (epochSeconds <= 0) return ""
    // A timestamp later than the clock is clamped to 0 and shows as "now" instead of a negative
    // age.
    val s = (nowEpochSeconds() - epochSeconds).coerceAtLeast(0)
    return when {
        s < 60 -> "now"
        // Integer division truncates. For example, 5400 s reads "1h" and 90000 s reads "1d".
        s < 3600 -> "${s / 60}m"
        s < 86400 -> "${s / 3600}h"
        else -> "${s / 86400}d"
    }
}

/*
 * Builds a focus-driven Compose settings screen from a subscription report, a badge, pre-sampled
 * build stats and caller callbacks, plus a private screen that toasts a rotating tip. Expanding
 * the subscription details, choosing a repository and opening the channel list are only reported
 * upward through callbacks, so the caller owns that state and must recompose with new values.
 * Theme, the help-hint flag and watch history are read once into remembered state and written
 * straight back through Prefs and WatchHistory. A theme change also recreates the hosting activity
 * so the new theme applies app-wide. The private helpers give the hero card its colours, lay out
 * equal-width info cards and draw a miniature preview for each theme option.
 */
@file:OptIn(ExperimentalLayoutApi::class)

package com.example.valvirix.ui.screens

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.TvButton
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

@Composable
fun SettingsScreen(
    activeRepoId: String,
    subReport: SubscriptionReport?,
    badge: BadgeInfo,
    subExpanded: Boolean,
    onToggleSub: () -> Unit,
    onReverifySub: () -> Unit,
    pin: String,
    twitchId: String,
    /** Runtime build facts (package + version + per-feature flags),
     *  pre-sampled once at composition. */
    build: BuildInfo,
    settingsInitialFocus: FocusRequester?,
    onSubFocus: () -> Unit,
    onSubExit: () -> Unit,
    onPickRepo: (String) -> Unit,
    onOpenWatched: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val ctx = LocalContext.current
    // Read once when this composable enters composition, because remember has no key; later writes
    // made elsewhere are not seen until the screen is composed afresh.
    var theme by remember { mutableStateOf(Prefs.getTheme(ctx)) }
    // Hide-help is another Prefs flag, flipped inline on the About card.
    var hideHelp by remember { mutableStateOf(Prefs.getHideHelpHint(ctx)) }
    // Repository list and source count are also sampled once, so they stay fixed while the screen
    // is shown even if the repositories change.
    val repos = remember { RepoManager.getRepos(ctx) }
    val sourceCount = remember { RepoManager.getTotalSourceCount(ctx) }
    // Stats arrive pre-sampled as a parameter.
    val streak = build.streak
    // Hours come from the same pre-sampled BuildInfo, so they never refresh while this screen is
    // open.
    val hours = build.hoursWatched
    // Clearable watch history (two-tap confirm).
    val wctx = LocalContext.current
    // Holds the weekly history count read at entry; after a clear it is set to zero locally rather
    // than read again.
    var historyCount by remember { mutableIntStateOf(WatchHistory.weeklyCount(wctx)) }
    // True between the first and second tap of the clear button; nothing in this screen resets it
    // other than the second tap.
    var clearArmed by remember { mutableStateOf(false) }
    val appVersion = build.appVersion

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(start = 40.dp, end = 40.dp, top = 28.dp, bottom = 28.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(18.dp)
    ) {
        Column {
            Text(
                "Settings", fontSize = 34.sp,
                fontWeight = FontWeight.ExtraBold, color = Tokens.white
            )
            Text(
                "Personalise StreamEOW Pro.",
                fontSize = 15.sp, color = Tokens.text3, modifier = Modifier.padding(top = 4.dp)
            )
        }

        // Hero verification badge + profile-style info cards; the hero
        // colors come from screenBadgeColors().
        val badgeColors = badge.screenBadgeColors()
        // The border reuses the badge dot colour at 35% alpha, so the outline matches the tier
        // shown by the icon and label.
        Surface(
            shape = RoundedCornerShape(Radius.xxl),
            color = badgeColors.bg,
            border = BorderStroke(1.dp, badgeColors.dot.copy(alpha = 0.35f)),
            modifier = Modifier.fillMaxWidth()
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 26.dp, vertical = 18.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                Icon(badgeColors.icon, null, tint = badgeColors.fg, modifier = Modifier.size(36.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        badge.label, color = badgeColors.fg,
                        fontSize = 22.sp, fontWeight = FontWeight.ExtraBold
                    )
                    Text(badge.screenSubLine(true), color = Tokens.text2, fontSize = 13.sp)
                }
                Text("Active",
                    color = Tokens.greenLight, fontWeight = FontWeight.Bold, fontSize = 14.sp,
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0x142BD58A))
                        .padding(horizontal = 14.dp, vertical = 6.dp))
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // With no report, both timestamps passed to formatVerifiedSince are null, and the sub
            // line is omitted.
            InfoCard(
                "Verified Since",
                formatVerifiedSince(subReport?.trialRegisteredAt, subReport?.trialExpiresAt),
                if (subReport?.hasTrialClock == true) "Trial started on this device" else null
            )
            // A null report makes this comparison false, so the else branch covers both "no
            // report" and "report without a trial clock"; inside the true branch subReport is
            // smart-cast to non-null.
            if (subReport?.hasTrialClock == true) {
                InfoCard(
                    "Days Remaining",
                    trialDaysLeft(subReport.trialExpiresAt).toString(),
                    null
                )
            } else {
                // With no report the expiry text falls back to a dash instead of calling
                // formatExpiry.
                InfoCard(
                    "Subscription Type",
                    badge.label,
                    "Expires: ${subReport?.let { Subscription.formatExpiry(it) } ?: "—"}"
                )
            }
            // The sub line appears only for a positive hour count; zero hours shows the streak
            // alone.
            InfoCard(
                "Your Streak",
                streak.toString(),
                if (hours > 0) "$hours hrs until today" else null
            )
        }

        // Two action buttons + expandable subscription details.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // This button can take the caller's initial-focus requester; gaining focus fires
            // onSubFocus, and pressing up hands control back through onSubExit.
            TvButton(
                label = if (subExpanded) "▴  Hide Subscription Details"
                else "▾  View Subscription Details",
                onClick = onToggleSub, primary = true, focusRequester = settingsInitialFocus,
                onFocusChange = { if (it) onSubFocus() },
                onUp = onSubExit)
            TvButton("↻  Re-verify Subscription", onClick = onReverifySub, primary = false)
        }

        // Visibility follows the hoisted subExpanded flag, which changes only when the caller
        // reacts to onToggleSub.
        AnimatedVisibility(visible = subExpanded) {
            Card("Subscription Details") {
                KV("Status", subReport?.let { Subscription.reasonDescription(it) } ?: "—")
                subReport?.tier?.let { KV("Tier", it.name) }
                // Shows a fixed run of bullets, so neither the PIN value nor its length appears on
                // screen.
                KV("PIN", "••••••••")
                // When the report is missing or has no user ID, the plain twitchId parameter is
                // shown with a "(legacy)" suffix.
                KV("Twitch User ID", subReport?.twitchUserId ?: "$twitchId (legacy)")
                // The Expires row is added only when an expiry time exists; the non-null check
                // also smart-casts subReport for formatExpiry.
                if (subReport?.expiresAtMillis != null)
                    KV("Expires", Subscription.formatExpiry(subReport))
                subReport?.patreonAccessToken?.let {
                    // Only the first 8 characters are shown, followed by an ellipsis; a shorter
                    // token is shown whole with the ellipsis still appended.
                    KV("Patreon Token", "${it.take(8)}…")
                }
            }
        }

        // My Repositories
        Card("My Repositories (${repos.size})") {
            // An empty list yields a hint instead of buttons, while the card title still reads
            // "(0)".
            if (repos.isEmpty()) {
                Text("No repositories yet. Activate one from the main screen.", color = Tokens.text3, fontSize = 13.sp)
            } else {
                repos.forEach { repo ->
                    val isActive = repo.id == activeRepoId
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 6.dp)
                    ) {
                        // The click passes only the repository ID upward; the filled and hollow
                        // markers move only when the caller supplies a new activeRepoId.
                        val nextRepo = repo
                        TvButton(
                            label = if (isActive) "● ${repo.name}" else "○ ${repo.name}",
                            onClick = { onPickRepo(nextRepo.id) },
                            primary = isActive,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
        }

        // Appearance — theme as a swatch picker.
        Card("Appearance") {
            Text("Active sources: $sourceCount", color = Tokens.text3, fontSize = 13.sp)
            Spacer(Modifier.height(14.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // Swatches appear in the enum's declaration order. A click updates local state,
                // persists the choice and then recreates the activity; if findActivity returns
                // null, the choice is saved but the screen does not rebuild.
                ThemeOpt.values().forEach { opt ->
                    ThemeSwatch(
                        opt = opt,
                        selected = theme == opt,
                        focus = null,
                        onClick = {
                            theme = opt
                            Prefs.setTheme(ctx, opt)
                            ctx.findActivity()?.recreate()
                        }
                    )
                }
            }
        }

        // Streak and hours watched this week, plus a two-tap-to-clear
        // watch history.
        Card("Watch") {
            // Singular only for exactly 1: a streak of 1 reads "1 day", while 0 and 2 read "0
            // days" and "2 days".
            Text("Current streak: $streak day${if (streak == 1) "" else "s"}",
                color = Tokens.text2, fontSize = 13.sp)
            Text("$hours hr watched this week",
                color = Tokens.text2, fontSize = 13.sp)
            Spacer(Modifier.height(10.dp))
            // First tap only arms the button and relabels it with the remembered count. The second
            // tap clears the stored history, zeroes the local count and disarms, so a single
            // accidental press deletes nothing.
            TvButton(
                label = if (clearArmed) "Tap again to clear $historyCount items"
                        else "Clear watch history",
                onClick = {
                    if (!clearArmed) { clearArmed = true }
                    else { WatchHistory.clearHistory(ctx); historyCount = 0; clearArmed = false }
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // Drill-in to a manual flat channel list.
        Card("Manual") {
            TvButton(
                label = "Manual channel list",
                onClick = onOpenWatched,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // About — app name and version.
        Card("About") {
            Text("StreamEOW Pro", color = Tokens.text2, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text("Version $appVersion", color = Tokens.text3, fontSize = 12.sp)

            // Hide-help toggle: when on, the on-screen hints are hidden.
            Spacer(Modifier.height(10.dp))
            // Remembered so the same requester stays attached to the toggle across recompositions.
            val hideHelpFocus = remember { FocusRequester() }
            Text("Help hints", color = Tokens.text2, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            // The local flag is flipped before setHideHelpHint runs, so the value persisted is the
            // new one; reversing the two statements would store the old value.
            FocusSurface(
                shape = RoundedCornerShape(50),
                modifier = Modifier.fillMaxWidth().focusRequester(hideHelpFocus),
                onClick = { hideHelp = !hideHelp; Prefs.setHideHelpHint(ctx, hideHelp) },
            ) { _ ->
                Text(if (hideHelp) "On screen hints hidden" else "On screen hints shown",
                    modifier = Modifier.padding(horizontal = 18.dp, vertical = 12.dp),
                    fontSize = Tokens.Label1, fontWeight = FontWeight.Bold, color = Tokens.white)
            }
            // Secondary caption mirrors the toggle state, naming the menu key when hints are
            // hidden.
            Text(if (hideHelp) "Hidden — press ☰ for settings" else "Hints shown on the home screen, now and next",
                color = Tokens.text3, fontSize = Tokens.Label3,
                modifier = Modifier.padding(top = 4.dp))
        }
    }

}

/**
 * Hero card colors — background tint, dot, accent, foreground and icon —
 * matching the verification tier.
 */
private data class ScreenBadgeColors(
    val bg: Color,
    val dot: Color,
    val cyan: Color,
    val fg: Color,
    val icon: ImageVector
)

/**
 * Branch order sets precedence: an active end user gets the green check even if isTrialActive is
 * also true, a trial gets orange with a clock, and every other badge falls through to red with a
 * lock.
 */
@Composable
private fun BadgeInfo.screenBadgeColors(): ScreenBadgeColors = when {
    isActiveEndUser -> ScreenBadgeColors(
        bg = Color(0x1A64DE8E), dot = Tokens.greenLight, cyan = Tokens.greenDark,
        fg = Tokens.greenDark, icon = Icons.Filled.CheckCircle
    )
    isTrialActive -> ScreenBadgeColors(
        bg = Color(0x1AF0B441), dot = Tokens.orangeLight, cyan = Tokens.orangeDark,
        fg = Tokens.orangeDark, icon = Icons.Filled.Schedule
    )
    else -> ScreenBadgeColors(
        bg = Color(0x1AEF6B6B), dot = Tokens.red, cyan = Tokens.redDark,
        fg = Tokens.redDark, icon = Icons.Filled.Lock
    )
}

/**
 * Profile-style info card for the Settings hero row: a label, a value and
 * an optional sub line on a [Tokens.bg2] background.
 */
@Composable
private fun RowScope.InfoCard(label: String, value: String, sub: String? = null) {
    // weight(1f) splits the row equally among the cards, so two or three cards each take a half or
    // a third. Clipping comes before background so the fill respects the rounded corners, and the
    // border uses the same shape.
    Column(
        modifier = Modifier
            .weight(1f)
            .clip(RoundedCornerShape(Radius.m))
            .background(Tokens.bg2)
            .border(1.dp, Tokens.line, RoundedCornerShape(Radius.m))
            .padding(16.dp)
    ) {
        Text(label, color = Tokens.text3, fontSize = 12.sp)
        // Long values wrap to at most two lines and then end in an ellipsis, keeping cards in a
        // row at similar heights.
        Text(value, color = Tokens.white, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 2.dp),
            maxLines = 2, overflow = TextOverflow.Ellipsis)
        // A null sub omits the third line entirely instead of leaving an empty gap.
        sub?.let {
            Text(it, color = Tokens.text3, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
        }
    }
}

/**
 * One theme swatch — a mini UI preview (bg-blob + cyan glow) + label.
 * The selected theme gets a ring and a brighter label; the glow is only
 * drawn when [Tokens.isAmoled].
 */
@Composable
private fun ThemeSwatch(
    opt: ThemeOpt,
    selected: Boolean,
    focus: FocusRequester?,
    onClick: () -> Unit,
) {
    // Fixed 132 dp width; the preview maths below assumes this same width through w.
    Column(Modifier.width(132.dp)) {
        FocusSurface(
            shape = RoundedCornerShape(Radius.m),
            modifier = Modifier.fillMaxWidth().height(66.dp)
                .then(if (focus != null) Modifier.focusRequester(focus) else Modifier),
            scale = 1.05f,
            onClick = onClick,
        ) {
            val w = 132.dp
            Box(Modifier.fillMaxSize().background(Tokens.bg0)) {
                // The blob is 0.45 × 132 = 59.4 dp wide and is shifted 13.2 dp left and 33 dp up,
                // so it sits partly past the preview's top-left corner.
                Box(Modifier.size(w * 0.45f).offset(x = -w * 0.1f, y = -w * 0.25f)
                    .clip(CircleShape).background(opt.blob))
                // The glow is drawn only in AMOLED mode. Its radius is in pixels, 0.9 × 6 = 5.4,
                // centred on the box by default.
                if (Tokens.isAmoled) {
                    Box(Modifier.fillMaxSize().background(Brush.radialGradient(
                        colors = listOf(Tokens.cyanGlow, Color.Transparent),
                        radius = 0.9f * 6f)))
                }
                // Drawn as the last child, so the selection ring sits above both the blob and the
                // glow.
                if (selected) {
                    Box(Modifier.fillMaxSize().border(2.dp, Tokens.cyan, RoundedCornerShape(Radius.m)))
                }
            }
        }
        // The selected theme's label is white and the others use text2, so selection also shows
        // without the ring.
        Text(opt.label, color = if (selected) Tokens.white else Tokens.text2,
            fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 8.dp))
    }
}

/**
 * Shows a "💡 Tip: …" toast on each mount, cycling through [Tips.TIPS]
 * by mount count so the order is deterministic.
 */
@Composable
private fun TipsScreen(mountCount: Int, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    // Keyed on mountCount, the toast fires on first composition and again whenever the count
    // changes, but not on ordinary recompositions.
    LaunchedEffect(mountCount) {
        // mod keeps the index non-negative: with 5 tips, a count of 7 picks index 2 and -1 picks
        // index 4; an empty list makes mod by zero throw.
        val tip = Tips.TIPS[mountCount.mod(Tips.TIPS.size)]
        Toast.makeText(ctx, "💡 Tip: $tip", Toast.LENGTH_LONG).show()
    }
    // Reuses the Settings "⚙ Settings" header.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Static placeholder content; the tip itself appears only in the toast.
        Text("⚙ Settings", fontSize = 34.sp, fontWeight = FontWeight.ExtraBold, color = Tokens.white)
        Text("A feature tip is shown…", fontSize = 15.sp, color = Tokens.text3,
            modifier = Modifier.padding(top = 8.dp))
    }
}

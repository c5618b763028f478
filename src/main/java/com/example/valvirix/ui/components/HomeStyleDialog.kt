/*
 * Shows a dialog for choosing the home-screen style and the start screen, plus two chip pickers
 * that other screens can reuse. HomeStyleDialog keeps local copies of both picks, draws one
 * StyleCard per HomeStyle entry and a StartScreenChoices row, and hands both picks to onDone only
 * when Done is pressed. Focus is requested on the card for the style passed in, with one later
 * retry. Chips and cards share one border rule: focus beats selection, which beats the default.
 * Each card draws a small wireframe built from equal-width SketchBlock boxes.
 */
package com.example.valvirix.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.HomeStyle
import com.example.valvirix.data.StartScreen
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type
import kotlinx.coroutines.delay

/**
 * A dialog that picks the home-screen style plus where the app lands on open.
 */
@Composable
fun HomeStyleDialog(
    currentStyle: HomeStyle,
    currentStart: StartScreen,
    onDone: (HomeStyle, StartScreen) -> Unit,
    onDismiss: () -> Unit,
) {
    // Work on local picks; only "Done" commits them (a scrim-dismiss discards).
    var style by remember { mutableStateOf(currentStyle) }
    // remember has no keys, so if the caller passes a new currentStart or currentStyle while the
    // dialog is shown, the local picks keep their earlier values.
    var start by remember { mutableStateOf(currentStart) }
    // Only the card whose option equals currentStyle gets this requester, so focus starts on the
    // style the dialog opened with, not on a later pick.
    val currentFocus = remember { FocusRequester() }
    // Focus the current style card; retry once after a short delay if focus
    // has not landed inside the dialog content.
    var dialogHasFocus by remember { mutableStateOf(false) }
    // Runs once when the dialog enters composition. runCatching swallows any exception from
    // requestFocus, for example when the requester is not yet attached to a card.
    LaunchedEffect(Unit) {
        runCatching { currentFocus.requestFocus() }
        // dialogHasFocus is set by onFocusChanged on the content Column. hasFocus is true when any
        // child has focus, so the retry is skipped once focus has reached any element inside the
        // dialog.
        delay(450)
        if (!dialogHasFocus) runCatching { currentFocus.requestFocus() }
    }

    // Content width is capped at 560 dp inside the 18/24 dp padding.
    DialogScrim(onDismiss, Modifier.padding(horizontal = 18.dp, vertical = 24.dp).widthIn(max = 560.dp), false) {
        // weight(1f, fill = false) lets the column stay as short as its content but no larger than
        // its share of the space. verticalScroll then scrolls any content that overflows.
        Column(
            Modifier
                .onFocusChanged { dialogHasFocus = it.hasFocus }
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                tr("home_prompt_title"),
                color = Color.White,
                fontSize = 19.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
            )
            Text(
                tr("home_prompt_body"),
                style = Type.body,
                color = Tokens.text2,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 8.dp),
            )

            Row(
                Modifier.fillMaxWidth().padding(top = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Cards appear in enum declaration order. selected compares against the local
                // pick, so tapping a card moves the check mark without committing anything.
                HomeStyle.entries.forEach { option ->
                    StyleCard(
                        option = option,
                        selected = style == option,
                        onClick = { style = option },
                        modifier = if (option == currentStyle) Modifier.focusRequester(currentFocus) else Modifier,
                    )
                }
            }

            // Where the app lands on open.
            Text(
                tr("set_start_screen").uppercase(),
                style = Type.overline,
                color = Tokens.text3,
                modifier = Modifier.fillMaxWidth().padding(top = 18.dp, bottom = 8.dp),
            )
            // Updates only the local start pick; nothing leaves the dialog until Done.
            StartScreenChoices(start) { start = it }

            Box(Modifier.padding(top = 20.dp)) {
                // Passes the local picks as they stand when tapped, so unchanged values come back
                // equal to currentStyle and currentStart.
                DialogButton(tr("common_done"), Tokens.accent, Tokens.accentInk, onClick = { onDone(style, start) })
            }
        }
    }
}

/** Modern / Classic chip picker. */
@Composable
fun HomeStyleChoices(selected: HomeStyle, onPick: (HomeStyle) -> Unit) {
    // IntrinsicSize.Max together with fillMaxHeight in each chip makes every chip as tall as the
    // tallest one, for example when one label wraps to two lines.
    Row(
        Modifier.fillMaxWidth().height(IntrinsicSize.Max),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // There is no local state here: each tap goes straight to onPick, and the caller owns
        // selected.
        HomeStyle.entries.forEach { style ->
            ChoiceChip(homeStyleName(style), selected == style) { onPick(style) }
        }
    }
}

/** Start-screen chip picker. */
@Composable
fun StartScreenChoices(selected: StartScreen, onPick: (StartScreen) -> Unit) {
    Row(
        Modifier.fillMaxWidth().height(IntrinsicSize.Max),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The when is an expression over the enum, so adding a StartScreen entry will not compile
        // until it has a label key here.
        StartScreen.entries.forEach { start ->
            val label = when (start) {
                StartScreen.Home -> "nav_home"
                StartScreen.LiveTv -> "nav_live"
                StartScreen.LastChannel -> "classic_last_channel"
            }
            ChoiceChip(tr(label), selected == start) { onPick(start) }
        }
    }
}

/**
 * Maps each style to its translated name, shared by the chips and the card titles.
 */
@Composable
private fun homeStyleName(style: HomeStyle) = when (style) {
    HomeStyle.Modern -> tr("home_style_modern")
    HomeStyle.Classic -> tr("home_style_classic")
}

@Composable
private fun RowScope.ChoiceChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Each chip has its own interaction source so its focus is tracked separately; remember keeps
    // it across recompositions.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(Radius.s)
    Box(
        Modifier
            .weight(1f)
            .fillMaxHeight()
            .clip(shape)
            .background(if (selected) Tokens.accentSoft else Tokens.materialFill)
            .border(
                2.dp,
                when {
                    // Focus is checked first, so a focused selected chip shows the focus ring, not
                    // the accent border.
                    focused -> Tokens.focusRing
                    selected -> Tokens.accent
                    else -> Color.Transparent
                },
                shape,
            )
            .tvClickable(interaction, onClick)
            .padding(horizontal = 8.dp, vertical = 11.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Two lines with an ellipsis stop long translations from growing the row without limit.
        Text(
            label,
            color = if (selected) Tokens.accent else Tokens.text1,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** One selectable style card: a tiny wireframe sketch, the name, and a short description. */
@Composable
private fun RowScope.StyleCard(
    option: HomeStyle,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // Same per-item focus tracking as ChoiceChip, passed to tvClickable so the border reacts to
    // focus.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(Radius.m)
    Column(
        modifier
            .weight(1f)
            .clip(shape)
            .background(Tokens.bg2)
            .border(
                2.dp,
                when {
                    // Unlike chips, an unselected card falls back to Tokens.line and so keeps a
                    // visible outline.
                    focused -> Tokens.focusRing
                    selected -> Tokens.accent
                    else -> Tokens.line
                },
                shape,
            )
            .tvClickable(interaction, onClick)
            .padding(10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Wireframe sketch — a faded stand-in for the real home layout.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1.6f)
                .clip(RoundedCornerShape(Radius.s))
                .background(Tokens.bg0)
                .padding(6.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Exhaustive over HomeStyle, so a new style must get a sketch before this compiles.
            when (option) {
                HomeStyle.Modern -> ModernSketch()
                HomeStyle.Classic -> ClassicSketch()
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Column(Modifier.weight(1f)) {
                Text(
                    homeStyleName(option),
                    color = Tokens.white,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Any option other than Modern gets the classic description.
                Text(
                    tr(if (option == HomeStyle.Modern) "home_prompt_modern_desc" else "home_prompt_classic_desc"),
                    color = Tokens.text2,
                    fontSize = 11.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The text column has weight 1f, so it takes the remaining width and keeps the check
            // icon at the end of the row.
            if (selected) AppIcon(AppIconKind.Check, tint = Tokens.accent, size = 18.dp)
        }
    }
}

/** Modern: featured hero that sweeps into a couple of full-width rails. */
@Composable
private fun ModernSketch() {
    // Blocks inside this column size against the sketch box after its 6 dp padding.
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Hero — a bold block that leads the page.
        Box(
            Modifier.fillMaxWidth().height(22.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Tokens.accent.copy(alpha = 0.45f)),
        )
        // Two full-width lanes, bleeding edge to edge.
        repeat(2) {
            // Each lane has a fixed 14 dp height, which SketchBlock fills through fillMaxHeight.
            Row(
                Modifier.fillMaxWidth().height(14.dp),
                horizontalArrangement = Arrangement.spacedBy(3.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Five weighted blocks with four 3 dp gaps split the width evenly. On a 112 dp
                // lane, each block is (112 − 12) / 5 = 20 dp wide.
                repeat(5) { SketchBlock(Tokens.text3.copy(alpha = 0.6f)) }
            }
        }
    }
}

/** Classic: a row of source tiles above denser content rails. */
@Composable
private fun ClassicSketch() {
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Three taller tiles share the width: two 3 dp gaps leave, say, 94 dp of a 100 dp row for
        // three tiles of about 31.3 dp each.
        Row(
            Modifier.fillMaxWidth().height(26.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.Top,
        ) {
            SketchBlock(Tokens.accent.copy(alpha = 0.55f))
            SketchBlock(Tokens.gold.copy(alpha = 0.55f))
            SketchBlock(Tokens.info.copy(alpha = 0.55f))
        }
        // A 9 dp lane, shorter than Modern's 14 dp lanes, so the Classic sketch looks denser.
        Row(
            Modifier.fillMaxWidth().height(9.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.Top,
        ) {
            repeat(5) { SketchBlock(Tokens.text3.copy(alpha = 0.6f)) }
        }
        // One full-width faded bar closes the sketch.
        Box(
            Modifier.fillMaxWidth().height(7.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(Tokens.text3.copy(alpha = 0.35f)),
        )
    }
}

/**
 * Declared on RowScope so weight applies; fillMaxHeight takes the parent row's fixed height (14,
 * 26 or 9 dp here).
 */
@Composable
private fun RowScope.SketchBlock(color: Color) {
    Box(
        Modifier
            .weight(1f)
            .fillMaxHeight()
            .clip(RoundedCornerShape(3.dp))
            .background(color),
    )
}

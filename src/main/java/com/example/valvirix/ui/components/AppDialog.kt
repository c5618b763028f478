/*
 * Dialogs for a D-pad and remote interface, all built on DialogScrim, which draws a full-screen
 * scrim and a centred card, sends Back to the caller's onDismiss and handles taps on the scrim.
 * ConfirmDialog, NoticeDialog and AccountSyncConsentDialog place their text and DialogButtons
 * inside that card. Each one creates a FocusRequester for one button and requests focus in a
 * one-time LaunchedEffect, so a button has focus as soon as the dialog opens. The consent dialog
 * also routes arrow keys by hand, and its ConsentBody scrolls long text before letting focus move
 * on to the buttons.
 */
package com.example.valvirix.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.i18n.tr
import com.example.valvirix.platform.SystemBackHandler
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shows a title, an optional body and a Cancel/confirm pair. Cancel calls onDismiss and confirm
 * calls only onConfirm, so the caller must close the dialog after confirming. With destructive =
 * true, the confirm button uses the danger colour with white text instead of the accent colours.
 */
@Composable
fun ConfirmDialog(
    title: String,
    body: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    destructive: Boolean = false,
) {
    DialogScrim(onDismiss = onDismiss) {
        Text(
            title,
            color = Color.White,
            fontSize = 19.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
        )
        // A blank or whitespace-only body is left out entirely, so the 8 dp gap above the buttons
        // disappears with it.
        if (body.isNotBlank()) {
            Text(
                body,
                color = Tokens.text2,
                style = Type.body,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(top = 8.dp)
                    .widthIn(max = 420.dp),
            )
        }
        Row(
            modifier = Modifier.padding(top = 22.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The requester is remembered, so recomposition keeps the same instance the Cancel
            // button is attached to.
            val cancelFr = remember { FocusRequester() }
            // The effect keyed on Unit runs once when the dialog enters composition. runCatching
            // swallows a failed request, so the dialog still shows, just without initial focus.
            LaunchedEffect(Unit) { runCatching { cancelFr.requestFocus() } }
            // Cancel comes first in the row and takes the initial focus, so pressing select right
            // away does not confirm.
            DialogButton(tr("common_cancel"), focusRequester = cancelFr, onClick = onDismiss)
            DialogButton(
                confirmLabel,
                background = if (destructive) Tokens.danger else Tokens.accent,
                foreground = if (destructive) Color.White else Tokens.accentInk,
                onClick = onConfirm,
            )
        }
    }
}

/**
 * A single OK button that calls the same onDismiss used for Back and scrim taps.
 */
@Composable
fun NoticeDialog(title: String, body: String, onDismiss: () -> Unit) {
    DialogScrim(onDismiss = onDismiss) {
        Text(
            title,
            color = Color.White,
            fontSize = 19.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
        )
        if (body.isNotBlank()) {
            Text(
                body,
                color = Tokens.text2,
                style = Type.body,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(top = 8.dp)
                    .widthIn(max = 420.dp),
            )
        }
        // The OK button is the only button, and it receives focus once the dialog opens.
        val okFr = remember { FocusRequester() }
        LaunchedEffect(Unit) { runCatching { okFr.requestFocus() } }
        // The Box only adds the 22 dp gap between the text and the button.
        Box(modifier = Modifier.padding(top = 22.dp)) {
            DialogButton(
                tr("common_ok"),
                background = Tokens.accent,
                foreground = Tokens.accentInk,
                focusRequester = okFr,
                onClick = onDismiss,
            )
        }
    }
}

/**
 * Shared scrim + centered card used by all dialogs.
 *
 * Behaviour:
 *  - Back fires [onDismiss].
 *  - D-pad is trapped inside the card ([keepFocusInside]) so it can never
 *    escape to the screen behind.
 *  - Taps on the card are swallowed so nothing leaks through.
 *  - [dismissOnScrimTap]: whether a tap on the scrim dismisses the dialog.
 */
@Composable
fun DialogScrim(
    onDismiss: () -> Unit,
    card: Modifier = Modifier,
    dismissOnScrimTap: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Capture BACK while the dialog is up so the screen behind doesn't pop.
    SystemBackHandler(true) { onDismiss() }

    // This interaction source is for the scrim's own clickable and stays separate from the card's.
    val scrimSrc = remember { MutableInteractionSource() }
    // The scrim calls onDismiss on a tap only when dismissOnScrimTap is true. A tap with the flag
    // off still lands here, so it does not reach the screen behind.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Tokens.scrimStrong)
            .closeOnBackKey(onDismiss)
            .notARemoteStop()
            .tvClickable(
                interactionSource = scrimSrc,
                onClick = { if (dismissOnScrimTap) onDismiss() },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The caller's card modifier comes first in the chain, so its padding and width limits sit
        // outside the clip, background and border. For example, the consent dialog's 18 dp
        // horizontal padding becomes a margin around the visible card.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = card
                .clip(RoundedCornerShape(Radius.m))
                .background(Color(0xF20E1014))
                .border(1.dp, Tokens.line, RoundedCornerShape(Radius.m))
                .padding(28.dp)
                // Trap D-pad: focus can't escape the card to the background.
                .keepFocusInside()
                .notARemoteStop()
                // Card body just swallows taps — dismiss is driven by scrim tap and
                // Back key. Action buttons consume their own events.
                .tvClickable(
                    interactionSource = remember { MutableInteractionSource() },
                    onClick = {},
                ),
            content = content,
        )
    }
}

/**
 * Consent card for account sync. Long rationale text scrolls inside a
 * focusable container so it never pushes the buttons off-screen.
 */
@Composable
fun AccountSyncConsentDialog(
    onAllow: () -> Unit,
    onNotNow: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Used to move focus by hand, because the key handler below consumes arrow keys before default
    // focus search sees them.
    val focusManager = LocalFocusManager.current
    val notNowFr = remember { FocusRequester() }
    // Set to true while any node inside the inner column holds focus.
    var dialogHasFocus by remember { mutableStateOf(false) }
    // The first focus request happens at once. After 450 ms a second request is made, but only if
    // nothing inside the dialog has focus by then.
    LaunchedEffect(Unit) {
        runCatching { notNowFr.requestFocus() }
        delay(450)
        if (!dialogHasFocus) runCatching { notNowFr.requestFocus() }
    }
    DialogScrim(
        onDismiss = onDismiss,
        card = Modifier
            .padding(horizontal = 18.dp, vertical = 24.dp)
            .widthIn(max = 560.dp),
    ) {
        // onFocusChanged sits before focusGroup, so hasFocus reports focus anywhere in the group.
        // onExit cancels any focus move that would leave the group.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .onFocusChanged { dialogHasFocus = it.hasFocus }
                .focusProperties { onExit = { cancelFocusChange() } }
                .focusGroup()
                .onKeyEvent { key ->
                    if (key.type != KeyEventType.KeyDown) return@onKeyEvent false
                    // On KeyDown, each arrow key returns true even when moveFocus finds no target,
                    // so arrows never pass to ancestors. Arrows the scrolling body consumes never
                    // reach this handler.
                    when (key.key) {
                        Key.Back, Key.Escape -> {
                            onDismiss()
                            true
                        }
                        Key.DirectionLeft -> {
                            focusManager.moveFocus(FocusDirection.Left)
                            true
                        }
                        Key.DirectionRight -> {
                            focusManager.moveFocus(FocusDirection.Right)
                            true
                        }
                        Key.DirectionUp -> {
                            focusManager.moveFocus(FocusDirection.Up)
                            true
                        }
                        Key.DirectionDown -> {
                            focusManager.moveFocus(FocusDirection.Down)
                            true
                        }
                        else -> false
                    }
                },
        ) {
            Text(
                tr("sync_consent_title"),
                color = Color.White,
                fontSize = 19.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
            )
            // weight(1f, fill = false) lets the body shrink to the height left after the title and
            // buttons, so the buttons stay on screen, without stretching short text.
            ConsentBody(modifier = Modifier.weight(1f, fill = false).padding(top = 12.dp))
            Row(
                modifier = Modifier.padding(top = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Not now comes first and gets the initial focus.
                DialogButton(
                    tr("sync_consent_not_now"),
                    focusRequester = notNowFr,
                    onClick = onNotNow,
                )
                DialogButton(
                    tr("sync_consent_allow"),
                    background = Tokens.accent,
                    foreground = Tokens.accentInk,
                    onClick = onAllow,
                )
            }
        }
    }
}

/**
 * A focusable, scrollable block of consent text. Up and Down arrows scroll it in 120 dp steps
 * while it can move that way. At either end the key is not consumed, so the dialog's handler moves
 * focus instead, for example from the bottom of the text down to the buttons.
 */
@Composable
private fun ConsentBody(modifier: Modifier) {
    val scroll = rememberScrollState()
    val scope = rememberCoroutineScope()
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val density = LocalDensity.current
    // The step in pixels for the current density, e.g. 240 px at density 2.0.
    val stepPx = with(density) { 120.dp.roundToPx() }
    val shape = RoundedCornerShape(Radius.s)
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.onKeyEvent { key ->
                if (key.type != KeyEventType.KeyDown) return@onKeyEvent false
                // The handler returns canScroll, so a key counts as consumed only when a scroll
                // was started. Down at the end of the text returns false.
                when (key.key) {
                    Key.DirectionDown -> {
                        val canScroll = scroll.canScrollForward
                        // scrollBy is a suspend function, so it runs in a coroutine. canScroll is
                        // read before the launch so the return value matches what was checked.
                        if (canScroll) scope.launch { scroll.scrollBy(stepPx.toFloat()) }
                        canScroll
                    }
                    Key.DirectionUp -> {
                        val canScroll = scroll.canScrollBackward
                        if (canScroll) scope.launch { scroll.scrollBy(-stepPx.toFloat()) }
                        canScroll
                    }
                    else -> false
                }
            },
        ) {
            // The border and focusable come before verticalScroll, so the focus ring stays fixed
            // around the viewport while the text scrolls inside it.
            Column(
                modifier = Modifier
                    .clip(shape)
                    .border(2.dp, if (focused) Tokens.focusRing else Color.Transparent, shape)
                    .focusable(true, interaction)
                    .verticalScroll(scroll)
                    .padding(horizontal = 6.dp, vertical = 4.dp),
            ) {
                Text(
                    tr("sync_consent_body"),
                    color = Tokens.text2,
                    style = Type.body,
                    textAlign = TextAlign.Start,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        // The fade shows only while more text lies below, and disappears once the scroll reaches
        // the end. It fades into the card's background colour so the cut-off looks soft.
        if (scroll.canScrollForward) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(24.dp)
                    .background(
                        Brush.verticalGradient(listOf(Color.Transparent, Color(0xF20E1014))),
                    ),
            )
        }
    }
}

/**
 * A pill-shaped button. Its focus ring follows the focus events reported on interaction, which is
 * handed to tvClickable. When a focusRequester is given, callers can move focus to this button.
 */
@Composable
fun DialogButton(
    label: String,
    background: Color = Tokens.materialFillStrong,
    foreground: Color = Color.White,
    focusRequester: FocusRequester? = null,
    onClick: () -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(Radius.pill)
    // The focusRequester modifier is added only when one is given, and it sits ahead of
    // tvClickable in the chain.
    Box(
        modifier = Modifier
            .clip(shape)
            .background(background)
            .border(2.dp, if (focused) Tokens.focusRing else Color.Transparent, shape)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .tvClickable(interactionSource = interaction, onClick = { onClick() })
            .padding(horizontal = 22.dp, vertical = 12.dp),
    ) {
        // The label sits inside the 22 by 12 dp padding, so that padding sets the pill's size.
        Text(
            label,
            color = foreground,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

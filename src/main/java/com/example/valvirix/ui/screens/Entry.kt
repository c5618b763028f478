/*
 * Shared building blocks for an entry screen: a branded intro panel, a labelled input row built
 * for D-pad and remote navigation, a pill tab and an inline text link. Only EntryField holds
 * state. Its `editing` flag decides whether focus rests on the outer row or moves into the inner
 * text field, and it also drives the TvInput text-session flag. EntryTab and LinkText keep no
 * state of their own: the caller holds selection, and both only report activation through
 * FocusSurface.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.platform.TvInput
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.ProPill
import com.example.valvirix.ui.components.RegisterFocusedAction
import com.example.valvirix.ui.components.StreameowMark
import com.example.valvirix.ui.components.dpadFocusArrows
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

// region BrandPanel ----------------------------------------------------------

val BrandPanelInk = Color(0xFFFFFFFF)
/**
 * Secondary ink for the sub copy and feature labels. The optional note uses it at 75% alpha.
 */
val BrandPanelInk2 = Color(0xFFC9CFD9)

/**
 * The brand intro panel: headline, sub copy, optional note, feature list and an optional support slot. Pure
 * presentation — every string is passed in. The wordmark row is laid out LTR.
 */
@Composable
fun BrandPanel(
    headline: String,
    sub: String,
    features: List<Pair<String, String>>,
    modifier: Modifier,
    mark: (@Composable () -> Unit)? = null,
    note: String = "",
    support: (@Composable () -> Unit)? = null,
) {
    // The two children are stacked in this Box. The glow Box is declared first, so it is drawn
    // underneath the content Column.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .background(
                Brush.linearGradient(listOf(Color(0xFF0A0C10), Color(0xFF050608))),
            ),
    ) {
        // Soft brand glow behind the content.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        listOf(Color(0x1FC6FF3D), Color.Transparent),
                        radius = 900f,
                    ),
                ),
        )
        // CenterStart and the horizontal padding follow the ambient layout direction, so under RTL
        // the content sits against the right edge.
        Column(
            Modifier
                .align(Alignment.CenterStart)
                .padding(horizontal = 60.dp),
        ) {
            // A supplied mark replaces the whole default row, including the gradient tile, the
            // wordmark text and ProPill.
            if (mark != null) {
                mark()
            } else {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier
                            .size(40.dp)
                            .clip(RoundedCornerShape(Radius.s))
                            .background(Brush.linearGradient(listOf(Tokens.accent, Tokens.accent2))),
                        contentAlignment = Alignment.Center,
                    ) { StreameowMark(Modifier.size(40.dp)) }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Only the wordmark text is forced to LTR. The headline, sub copy, note
                        // and features keep the ambient direction.
                        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                            Text(
                                "Streameow",
                                color = BrandPanelInk,
                                style = Type.overline.copy(fontSize = 12.sp),
                            )
                        }
                        ProPill()
                    }
                }
            }

            Text(
                headline,
                Modifier.padding(top = 26.dp).widthIn(max = 460.dp),
                color = BrandPanelInk,
                style = Type.hero.copy(fontSize = 46.sp),
            )
            Text(
                sub,
                Modifier.padding(top = 16.dp).widthIn(max = 440.dp),
                color = BrandPanelInk2,
                style = Type.body,
            )
            // A blank or whitespace-only note adds nothing, not even its top padding.
            // TextDirection.Content takes the note's direction from its own characters rather than
            // from the layout.
            if (note.isNotBlank()) {
                Text(
                    note,
                    Modifier.padding(top = 10.dp).widthIn(max = 440.dp),
                    color = BrandPanelInk2.copy(alpha = 0.75f),
                    style = Type.caption.copy(textDirection = TextDirection.Content),
                )
            }
            if (features.isNotEmpty()) {
                Column(
                    Modifier.padding(top = 26.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Each pair is read as (glyph, text): the first goes in the accent tile, the
                    // second is the label. An empty list skips the whole Column and its 26dp top
                    // gap.
                    features.forEach { (glyph, text) ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(
                                Modifier
                                    .size(30.dp)
                                    .clip(RoundedCornerShape(Radius.s))
                                    .background(Tokens.accentSoft),
                                contentAlignment = Alignment.Center,
                            ) { Text(glyph, color = Tokens.accent, fontSize = 14.sp) }
                            Text(text, color = BrandPanelInk2, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                        }
                    }
                }
            }
            // The support slot is wrapped in a padded Box, so the spacing stays the same whatever
            // content the caller passes.
            if (support != null) {
                Box(Modifier.padding(top = 26.dp)) { support() }
            }
        }
    }
}
// endregion

// region EntryField ----------------------------------------------------------

/**
 * A server-style input row: uppercase label, focus ring, leading glyph, text field, optional password
 * show/hide. The row itself is a single focus stop; OK/Enter (or a tap) starts editing and moves focus into the
 * hidden text field, which gives it up again when editing ends. [onImeAction] runs on any IME action.
 */
@Composable
fun EntryField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    glyph: String,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    isPassword: Boolean = false,
    showPasswordToggle: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    onImeAction: () -> Unit = {},
) {
    // Used only by the inner field's Up/Down handling, to move focus out of the field while
    // editing.
    val focusManager = LocalFocusManager.current
    // Interaction source of the text field itself.
    val interaction = remember { MutableInteractionSource() }
    // The row shows its active look (focus ring and bright glyph) when either the text field or
    // the surrounding row holds focus.
    val focused by interaction.collectIsFocusedAsState()
    // Interaction source of the focusable row around the text field.
    val wrapperInteraction = remember { MutableInteractionSource() }
    val wrapperFocused by wrapperInteraction.collectIsFocusedAsState()

    // Starts false. It becomes true through OK/Enter on the row, the tap overlay, or the
    // RegisterFocusedAction lambda. It returns to false only when the inner text field loses
    // focus.
    var editing by remember { mutableStateOf(false) }
    val innerFocus = remember { FocusRequester() }
    // Focus the hidden text field only when editing begins.
    LaunchedEffect(editing) {
        // This runs after the recomposition that set editing to true, so `canFocus = editing`
        // already allows focus here. runCatching keeps a failed request, such as a requester not
        // yet attached, from throwing out of the effect.
        if (editing) runCatching { innerFocus.requestFocus() }
    }
    RegisterFocusedAction(wrapperFocused) { editing = true }
    // The effect is keyed on editing, and onDispose reads the live state. Going false→true, the
    // old effect is disposed (it reads true and sends false), then the new effect sends true.
    // Going true→false, dispose reads false and does nothing, then the new effect sends false.
    // Leaving composition while editing sends false.
    DisposableEffect(editing) {
        TvInput.setTextSessionActive(editing)
        onDispose { if (editing) TvInput.setTextSessionActive(false) }
    }
    // The reveal choice is remembered per field, so it resets whenever the field leaves
    // composition.
    var reveal by remember { mutableStateOf(false) }
    val masked = isPassword && !reveal
    val active = focused || wrapperFocused
    val shape = RoundedCornerShape(Radius.m)
    val compact = LocalIsCompact.current
    // Compact layouts shrink the row from 54dp to 46dp and the text from 17sp to 14sp. The padding
    // and spacing below shrink to match.
    val rowHeight = if (compact) 46.dp else 54.dp
    val textSize = if (compact) 14.sp else 17.sp

    Column(
        modifier
            .fillMaxWidth()
            .padding(bottom = if (compact) 11.dp else 16.dp),
    ) {
        // uppercase() uses the default locale's casing rules.
        Text(
            label.uppercase(),
            Modifier.padding(bottom = if (compact) 5.dp else 7.dp),
            color = Tokens.text3,
            style = Type.overline,
        )
        // The caller's focusRequester comes before focusable, so it targets the row and not the
        // inner field. Background and border come before the horizontal padding, so they cover the
        // full row width.
        Row(
            Modifier
                .fillMaxWidth()
                .height(rowHeight)
                .clip(shape)
                .background(Color(0x0DFFFFFF))
                .border(2.dp, if (active) Tokens.focusRing else Tokens.materialFill, shape)
                .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
                .dpadFocusArrows()
                // OK/Enter on the row starts editing.
                .onKeyEvent { e ->
                    if (e.type == KeyEventType.KeyDown &&
                        (e.key == Key.Enter || e.key == Key.DirectionCenter) &&
                        !editing
                    ) {
                        // The key is consumed so that the same press does not also activate
                        // anything else. While editing, this branch is skipped and the key is left
                        // unconsumed.
                        editing = true
                        true
                    } else {
                        false
                    }
                }
                .focusable(interactionSource = wrapperInteraction)
                .padding(horizontal = if (compact) 13.dp else 16.dp),
            horizontalArrangement = Arrangement.spacedBy(if (compact) 9.dp else 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                glyph,
                color = if (active) Tokens.text1 else Tokens.text3,
                fontSize = textSize,
            )
            Box(Modifier.weight(1f)) {
                // The placeholder sits under the text field in the same Box. It disappears only
                // when the value is non-empty, not when the field gains focus.
                if (value.isEmpty()) {
                    Text(
                        placeholder,
                        color = Tokens.text3,
                        fontSize = textSize,
                    )
                }
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        // D-pad Up/Down move focus between fields instead of moving the text cursor.
                        .onPreviewKeyEvent { e ->
                            if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                            // The handler returns whatever moveFocus returns, so when no field
                            // exists in that direction the key is not consumed. Focus leaving this
                            // way fires onFocusChanged below and ends editing.
                            when (e.key) {
                                Key.DirectionUp -> focusManager.moveFocus(FocusDirection.Up)
                                Key.DirectionDown -> focusManager.moveFocus(FocusDirection.Down)
                                else -> false
                            }
                        }
                        // The hidden text field is only focusable while editing.
                        .focusProperties { canFocus = editing }
                        .focusRequester(innerFocus)
                        // Losing focus ends editing.
                        .onFocusChanged {
                            // Checking editing first avoids writing the state again when it is
                            // already false.
                            if (!it.isFocused && editing) editing = false
                        },
                    singleLine = true,
                    textStyle = TextStyle(
                        color = Tokens.white,
                        fontSize = textSize,
                        fontWeight = FontWeight.Medium,
                    ),
                    visualTransformation = if (masked) {
                        // Masking applies only when isPassword is set and reveal is off. The
                        // stored value is never changed.
                        PasswordVisualTransformation()
                    } else {
                        VisualTransformation.None
                    },
                    interactionSource = interaction,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = keyboardType,
                        imeAction = imeAction,
                    ),
                    keyboardActions = KeyboardActions(onAny = { onImeAction() }),
                    cursorBrush = SolidColor(Tokens.accent),
                )
                // The overlay exists only while not editing. Once editing starts, taps reach the
                // real text field so the cursor can be placed.
                if (!editing) {
                    // A tap starts editing.
                    Box(
                        Modifier
                            .matchParentSize()
                            .pointerInput(Unit) { detectTapGestures { editing = true } },
                    )
                }
            }
            // The toggle appears only when both flags are set. Each activation flips reveal, which
            // switches the field between masked and plain display.
            if (isPassword && showPasswordToggle) {
                FocusSurface(
                    RoundedCornerShape(Radius.s),
                    Modifier,
                    1.1f,
                    0.dp,
                    2.dp,
                    onClick = { reveal = !reveal },
                ) { revealFocused ->
                    Text(
                        if (reveal) "🙈" else "👁",
                        Modifier.padding(4.dp),
                        fontSize = 16.sp,
                    )
                }
            }
        }
    }
}

// endregion

// region EntryTab ------------------------------------------------------------

/**
 * A pill tab: selected = accent. Selection is hoisted ([selected] flips the look); this only paints and emits
 * [onClick] on activation.
 */
@Composable
fun EntryTab(
    label: String,
    selected: Boolean,
    onClick: () -> Unit = {},
) {
    // The same pill shape is passed to FocusSurface and reused for the border, so the outline
    // follows the focus surface's corners.
    val shape = RoundedCornerShape(Radius.pill)
    FocusSurface(
        shape,
        Modifier.height(38.dp),
        1.05f,
        onClick = onClick,
    ) { focused ->
        Box(
            Modifier
                .background(if (selected) Tokens.accentSoft else Tokens.bg2)
                .border(1.dp, if (selected) Tokens.accent else Tokens.line, shape)
                .padding(horizontal = 16.dp)
                .fillMaxHeight(),
            contentAlignment = Alignment.Center,
        ) {
            // Selected tabs use accent text on accentSoft with an accent border. Unselected tabs
            // use text2 on bg2 with the line colour.
            Text(
                label,
                color = if (selected) {
                    Tokens.accent
                } else {
                    Tokens.text2
                },
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

// endregion

// region LinkText ------------------------------------------------------------
/**
 * An inline accent text link without button chrome. Emits [onClick] on activation.
 */
@Composable
fun LinkText(text: String, onClick: () -> Unit) {
    // Inner padding gives the link a larger focus and touch area without changing how the text
    // looks.
    FocusSurface(
        RoundedCornerShape(Radius.s),
        Modifier,
        1.02f,
        onClick = onClick,
    ) { focused ->
        Text(
            text,
            Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = Tokens.accent,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
// endregion

package com.example.valvirix.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

// Character keys of each layer; TvKeyGrid adds its action row (layer, space, delete, clear…).
private val englishKeys = ("abcdefghijklmnopqrstuvwxyz".map { it.toString() } + (1..9).map { "$it" } + "0")
private val arabicKeys = ("ابتثجحخدذرزسشصضطظعغفقكلمنهوي".map { it.toString() } + (1..9).map { "$it" } + "0")

private fun keysOf(layer: TvKeyLayer) = if (layer == TvKeyLayer.Arabic) arabicKeys else englishKeys

/** Rows a [TvKeyGrid] of [columns] columns draws at most: the character rows plus the action row. */
fun tvKeyGridRows(columns: Int): Int {
    val chars = maxOf(englishKeys.size, arabicKeys.size)
    return (chars + columns - 1) / columns + 1
}

/** Key height that fits [rows] rows with [gap] between them in [maxHeight], kept readable. */
fun inlineKeyHeight(maxHeight: Dp, rows: Int, gap: Dp): Dp =
    ((maxHeight - gap * (rows - 1)) / rows).coerceIn(36.dp, 60.dp)

private class GridKey(val label: String, val style: KeyStyle, val isChar: Boolean, val onPress: () -> Unit)

/**
 * On-screen keyboard for the remote: character keys of the current layer in rows of [columns],
 * with an action row (layer switch, space, delete, clear, and [onEdit] / [onDone] when given).
 * [keysFirst] puts the character keys above the action row. [firstFocus] is attached to the
 * first key. [capitalizeWords] types a capital at the start of each word.
 */
@Composable
fun TvKeyGrid(
    text: String,
    onText: (String) -> Unit,
    columns: Int,
    keyHeight: Dp,
    firstFocus: FocusRequester,
    modifier: Modifier = Modifier,
    gap: Dp = 8.dp,
    keysFirst: Boolean = true,
    capitalizeWords: Boolean = false,
    onEdit: (() -> Unit)? = null,
    onDone: (() -> Unit)? = null,
) {
    var layer by remember { mutableStateOf(TvKeyLayer.English) }
    val current by rememberUpdatedState(text)
    val labels = KeyLabels(keyHeight.value, LocalDensity.current)
    fun type(s: String) {
        val t = current
        val capital = capitalizeWords && (t.isEmpty() || t.endsWith(' '))
        onText(t + if (capital) s.uppercase() else s)
    }
    val charRows = keysOf(layer).map { k -> GridKey(k, KeyStyle.Plain, true) { type(k) } }.chunked(columns)
    val actionRow = buildList {
        add(GridKey(if (layer == TvKeyLayer.English) "ع" else "EN", KeyStyle.Soft, false) {
            layer = if (layer == TvKeyLayer.English) TvKeyLayer.Arabic else TvKeyLayer.English
        })
        add(GridKey("␣", KeyStyle.Soft, false) { type(" ") })
        add(GridKey("⌫", KeyStyle.Soft, false) { onText(current.dropLast(1)) })
        add(GridKey("✕", KeyStyle.Soft, false) { onText("") })
        if (onEdit != null) add(GridKey("⌨", KeyStyle.Soft, false, onEdit))
        if (onDone != null) add(GridKey("✓", KeyStyle.Accent, false, onDone))
    }
    val rows = if (keysFirst) charRows + listOf(actionRow) else listOf(actionRow) + charRows
    Column(modifier.focusGroup(), verticalArrangement = Arrangement.spacedBy(gap)) {
        rows.forEachIndexed { r, row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(gap)) {
                row.forEachIndexed { c, key ->
                    val size = when {
                        key.isChar && key.label.first().isDigit() -> labels.digit
                        key.isChar -> labels.letter
                        key.label == "EN" -> labels.latinToggle
                        else -> labels.action
                    }
                    KeyCap(
                        key, keyHeight, size,
                        Modifier.weight(1f).then(if (r == 0 && c == 0) Modifier.focusRequester(firstFocus) else Modifier),
                    )
                }
                // A short last row keeps the key width of the full rows.
                if (row.size < columns && row.first().isChar) Spacer(Modifier.weight((columns - row.size).toFloat()))
            }
        }
    }
}

@Composable
private fun KeyCap(key: GridKey, height: Dp, fontSize: TextUnit, modifier: Modifier) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(Radius.s)
    val fill = when {
        focused -> Tokens.white
        key.style == KeyStyle.Accent -> Tokens.accent
        key.style == KeyStyle.Soft -> Tokens.materialFillStrong
        else -> Tokens.materialFill
    }
    Box(
        modifier.height(height).clip(shape).background(fill).tvClickable(interaction, key.onPress),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            key.label,
            color = if (focused) Tokens.bg0 else if (key.style == KeyStyle.Accent) Tokens.accentInk else Tokens.text0,
            fontSize = fontSize, fontWeight = FontWeight.SemiBold, maxLines = 1,
        )
    }
}

/**
 * The docked keyboard of a text entry. It is available only while [enabled] on a television
 * ([onTelevisionOverride]) and a [DockedTvKeyboardHost] is composed. When it closes, focus goes
 * back to the field's wrapper, or, when it closed for the device keyboard, [onEnter] starts
 * inline editing.
 */
@Composable
fun rememberDockedTvKeyboard(
    enabled: Boolean,
    wrapperFocusRequester: FocusRequester,
    onEnter: () -> Unit,
    onTelevisionOverride: Boolean,
): DockedTvKeyboard {
    val keyboard = remember { DockedTvKeyboard() }
    SideEffect { keyboard.enabled = enabled && onTelevisionOverride }
    val enter by rememberUpdatedState(onEnter)
    var wasOpen by remember { mutableStateOf(false) }
    LaunchedEffect(keyboard.isOpen) {
        if (keyboard.isOpen) wasOpen = true
        else if (wasOpen) {
            wasOpen = false
            if (keyboard.handOff) enter() else runCatching { wrapperFocusRequester.requestFocus() }
        }
    }
    return keyboard
}

/**
 * Hosts [keyboard]: while it is open, a panel docked at the bottom of the window shows [text]
 * (or [placeholder]) over a [TvKeyGrid] that edits it through [onText]. Done closes it and runs
 * [onDone]; Back closes it.
 */
@Composable
fun DockedTvKeyboardHost(
    keyboard: DockedTvKeyboard,
    text: String,
    onText: (String) -> Unit,
    placeholder: String,
    capitalizeWords: Boolean = false,
    onDone: (() -> Unit)? = null,
) {
    DisposableEffect(keyboard) {
        keyboard.hostPresent = true
        onDispose { keyboard.hostPresent = false; keyboard.close() }
    }
    if (!keyboard.isOpen) return
    val margin = with(LocalDensity.current) { 24.dp.roundToPx() }
    Popup(
        popupPositionProvider = remember(margin) { BottomDockPositionProvider(margin) },
        onDismissRequest = { keyboard.close() },
        properties = PopupProperties(focusable = true),
    ) {
        val first = remember { FocusRequester() }
        LaunchedEffect(Unit) { runCatching { first.requestFocus() } }
        val shape = RoundedCornerShape(Radius.l)
        Column(
            Modifier.widthIn(max = 760.dp).clip(shape).background(Tokens.bg2).border(1.dp, Tokens.line, shape)
                .closeOnBackKey { keyboard.close() }.padding(16.dp),
        ) {
            Text(
                text.ifEmpty { placeholder },
                color = if (text.isEmpty()) Tokens.text3 else Tokens.text0,
                fontSize = 20.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            )
            TvKeyGrid(
                text, onText, 10, 46.dp, first, capitalizeWords = capitalizeWords,
                onDone = { keyboard.close(); onDone?.invoke() },
            )
        }
    }
}

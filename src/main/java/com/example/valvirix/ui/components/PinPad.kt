/*
 * Renders a full-screen numeric PIN entry: title, subtitle, an error caption, a row of entry dots,
 * a 4×3 keypad, an optional OK key and an optional Cancel text. Every key press goes through
 * press(), which edits the single remembered string pin and never lets it grow past maxLen.
 * Completion takes one of two paths. When minLen equals maxLen, an effect keyed on pin submits
 * shortly after the last digit; otherwise the OK key calls submit(), which requires at least
 * minLen digits. Both paths clear pin before calling onComplete, so the pad is empty for the next
 * attempt.
 */
package com.example.valvirix.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type
import kotlinx.coroutines.delay

/**
 * Also the default for maxLen, so a PinPad called without length arguments takes the fixed-length
 * path with 4 digits.
 */
const val PARENTAL_PIN_MIN = 4
const val PARENTAL_PIN_MAX = 8

/**
 * On-screen PIN keypad, fully operable with the D-pad; the first key is
 * pre-focused.
 *
 * When [minLen] equals [maxLen] the PIN is submitted on the final digit;
 * otherwise an OK key is shown that submits once [minLen] digits are entered.
 */
@Composable
fun PinPad(
    title: String,
    subtitle: String,
    error: String? = null,
    minLen: Int = PARENTAL_PIN_MIN,
    maxLen: Int = PARENTAL_PIN_MIN,
    onCancel: (() -> Unit)? = null,
    onComplete: (String) -> Unit,
) {
    // Current entry; it survives recomposition and is reset to "" after each submission.
    var pin by remember { mutableStateOf("") }
    val firstKey = remember { FocusRequester() }
    // Re-runs whenever title changes, putting focus back on the "1" key. runCatching swallows the
    // exception requestFocus throws if the requester is not yet attached.
    LaunchedEffect(title) { runCatching { firstKey.requestFocus() } }

    // Copies pin before clearing it so onComplete receives the digits rather than the emptied
    // state; below minLen it does nothing.
    fun submit() {
        if (pin.length >= minLen) {
            val value = pin
            pin = ""
            onComplete(value)
        }
    }
    // Equal bounds: submit as soon as the last digit is entered.
    LaunchedEffect(pin) {
        // The 160 ms delay lets the last dot show filled before the reset. If pin changes during
        // the wait, for example via del, this effect is cancelled and restarted, so nothing is
        // submitted. Example with bounds 4/4: the fourth digit makes the length 4, and after the
        // wait onComplete("1234") runs. The reset to "" then re-runs the effect, which does
        // nothing.
        if (minLen == maxLen && pin.length >= maxLen) {
            delay(160)
            val value = pin
            pin = ""
            onComplete(value)
        }
    }

    // "del" and "clear" are command keys, matched by the same strings PinKey uses for its labels.
    // Any other key is appended only while pin is shorter than maxLen, so extra digits are dropped
    // silently.
    fun press(key: String) {
        when {
            key == "del" -> if (pin.isNotEmpty()) pin = pin.dropLast(1)
            key == "clear" -> pin = ""
            pin.length < maxLen -> pin += key
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, style = Type.screenTitle, color = Tokens.white)
        Text(
            subtitle,
            style = Type.body,
            color = Tokens.text2,
            modifier = Modifier.padding(top = 6.dp),
        )
        // Shown even when error is null, as an empty string, so the caption slot stays in the
        // layout.
        Text(
            error ?: "",
            style = Type.caption,
            color = Tokens.danger,
            modifier = Modifier.padding(top = 8.dp),
        )

        // Entry indicators — count grows with the variable-length range.
        val dots = if (minLen == maxLen) maxLen else maxOf(minLen, pin.length)
        // Fixed length shows maxLen dots. Variable length shows max(minLen, pin.length) dots; with
        // bounds 4..8 and 6 digits entered that is 6. More than 6 dots tightens the spacing from
        // 18dp to 12dp.
        Row(
            modifier = Modifier.padding(vertical = 22.dp),
            horizontalArrangement = Arrangement.spacedBy(if (dots > 6) 12.dp else 18.dp),
        ) {
            // Dot i is filled when i < pin.length; with 2 digits entered, dots 0 and 1 are filled.
            repeat(dots) { i ->
                val filled = i < pin.length
                Box(
                    modifier = Modifier
                        .size(18.dp)
                        .clip(CircleShape)
                        .background(if (filled) Tokens.accent else Color.Transparent)
                        .border(2.dp, if (filled) Tokens.accent else Tokens.text3, CircleShape),
                )
            }
        }

        // 4×3 number pad.
        val rows = listOf(
            listOf("1", "2", "3"),
            listOf("4", "5", "6"),
            listOf("7", "8", "9"),
            listOf("clear", "0", "del"),
        )
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            rows.forEachIndexed { r, row ->
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Only the key at row 0, column 0 (the "1" key) receives firstKey; every other
                    // key gets null.
                    row.forEachIndexed { c, key ->
                        PinKey(
                            key = key,
                            focusRequester = if (r == 0 && c == 0) firstKey else null,
                            onClick = { press(key) },
                        )
                    }
                }
            }
        }

        // Variable-length flow confirms with an explicit OK once minLen is met.
        if (minLen < maxLen) {
            // Recomputed on each recomposition from pin. The OK key stays focusable below minLen,
            // but its click is ignored and its label is dimmed.
            val ready = pin.length >= minLen
            FocusSurface(
                shape = RoundedCornerShape(Radius.m),
                modifier = Modifier
                    .padding(top = 16.dp)
                    .size(width = 308.dp, height = 58.dp),
                focusScale = 1.04f,
                onClick = { if (ready) submit() },
            ) {
                Box(
                    Modifier.fillMaxSize().background(Tokens.bg2),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "OK",
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = if (ready) Tokens.white else Tokens.text3,
                    )
                }
            }
        }

        // Cancel is a plain focusable text, not a FocusSurface.
        if (onCancel != null) {
            // Remembered so focus state persists; the same source is passed to tvClickable, so
            // focused tracks this text and drives its highlight.
            val src = remember { MutableInteractionSource() }
            val focused by src.collectIsFocusedAsState()
            Text(
                "Cancel",
                modifier = Modifier.padding(top = 24.dp)
                    .clip(RoundedCornerShape(Radius.s))
                    .background(if (focused) Tokens.materialFill else Color.Transparent)
                    .tvClickable(src) { onCancel() }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                color = Tokens.text2,
            )
        }
    }
}

@Composable
private fun PinKey(
    key: String,
    focusRequester: FocusRequester?,
    onClick: () -> Unit,
) {
    // Maps the command keys to display labels; digit keys show themselves.
    val label = when (key) { "del" -> "⌫"; "clear" -> "Clear"; else -> key }
    // The two command keys use smaller, dimmer text than the digits.
    val small = key == "del" || key == "clear"
    FocusSurface(
        shape = RoundedCornerShape(Radius.m),
        modifier = Modifier
            .size(width = 92.dp, height = 82.dp)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier),
        focusScale = 1.08f,
        onClick = onClick,
    ) {
        Box(
            Modifier.fillMaxSize().background(Tokens.bg2),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                label,
                fontSize = if (small) 15.sp else 30.sp,
                fontWeight = FontWeight.SemiBold,
                color = if (small) Tokens.text2 else Tokens.white,
            )
        }
    }
}

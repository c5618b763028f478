/*
 * Runs a parental PIN flow as a small state machine keyed by the string step. It opens at "verify"
 * when Session reports a PIN and at "new" otherwise. A correct PIN leads to the options menu,
 * which can restart creation, remove the PIN, or exit. A new PIN is captured once and then checked
 * in "confirm": a match stores it through Session and exits, and a mismatch returns to "new" with
 * an error. Cancelling any PIN pad calls onDone.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.Session
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.PinPad
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

@Composable
fun ParentalScreen(onDone: () -> Unit) {
    // The starting step is chosen once when this composable enters composition, so a later change
    // to Session.hasParentalPin does not move the flow by itself.
    var step by remember { mutableStateOf(if (Session.hasParentalPin) "verify" else "new") }
    var firstPin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // Both messages are looked up here during composition, so the onComplete callbacks only assign
    // strings already resolved.
    val wrongPin = tr("pr_wrong")
    val noMatch = tr("pr_no_match")

    // Any step value other than these four renders nothing.
    when (step) {
        "options" -> ParentalOptions(
            onChange = {
                error = null
                firstPin = ""
                step = "new"
            },
            onRemove = {
                Session.removeParentalPin()
                onDone()
            },
            onDone = onDone,
        )
        "verify" -> PinPad(
            title = tr("pr_enter"),
            subtitle = tr("pr_confirm_you"),
            error = error,
            minLen = 4,
            maxLen = 8,
            onCancel = onDone,
            onComplete = { pin ->
                if (Session.verifyPin(pin)) {
                    // The error is cleared first so it does not carry over to a later PIN pad.
                    error = null
                    step = "options"
                } else {
                    // The step stays on "verify", so the same pad shows the message and the user
                    // can try again.
                    error = wrongPin
                }
            },
        )
        "new" -> PinPad(
            title = tr("pr_create"),
            subtitle = tr("pr_choose"),
            error = error,
            minLen = 4,
            maxLen = 8,
            onCancel = onDone,
            onComplete = { pin ->
                firstPin = pin
                error = null
                step = "confirm"
            },
        )
        "confirm" -> PinPad(
            title = tr("pr_confirm"),
            subtitle = tr("pr_enter_same"),
            error = error,
            minLen = 4,
            maxLen = 8,
            onCancel = onDone,
            onComplete = { pin ->
                if (pin == firstPin) {
                    // The PIN is saved only after two equal entries, for example 1234 then 1234;
                    // 1234 then 1243 takes the else branch instead.
                    Session.setParentalPin(pin)
                    onDone()
                } else {
                    // The error stays set when the step changes, so the "new" pad shows the
                    // mismatch message, and the first entry is discarded.
                    error = noMatch
                    firstPin = ""
                    step = "new"
                }
            },
        )
    }
}

@Composable
private fun ParentalOptions(onChange: () -> Unit, onRemove: () -> Unit, onDone: () -> Unit) {
    // The options are stacked and centred on both axes of the full screen.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(tr("pr_title"), color = Tokens.white, style = Type.screenTitle)
        Text(tr("pr_is_set"), color = Tokens.text2, style = Type.body, modifier = Modifier.padding(top = 8.dp, bottom = 26.dp))
        // Change only resets local state and moves to "new", so the stored PIN stays in place
        // until a new one is confirmed.
        OptionButton(tr("pr_change"), primary = true, onClick = onChange)
        OptionButton(tr("pr_remove"), danger = true, onClick = onRemove)
        OptionButton(tr("common_done"), onClick = onDone)
    }
}

@Composable
private fun OptionButton(label: String, primary: Boolean = false, danger: Boolean = false, onClick: () -> Unit) {
    // Danger and plain buttons share the same background, so only the text colour set on the next
    // line tells them apart.
    val bg = if (primary) Tokens.accent else if (danger) Tokens.bg2 else Tokens.bg2
    val fg = if (primary) Tokens.accentInk else if (danger) Tokens.danger else Tokens.white
    FocusSurface(
        shape = RoundedCornerShape(Radius.m),
        modifier = Modifier.widthIn(min = 320.dp).padding(bottom = 12.dp),
        focusScale = 1.03f,
        onClick = onClick,
    ) {
        // The primary button has no border; the others get a 1.dp line border drawn with the same
        // rounded shape as the clip.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Radius.m))
                .background(bg)
                .then(if (!primary) Modifier.border(1.dp, Tokens.line, RoundedCornerShape(Radius.m)) else Modifier)
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The label colour comes from fg, so danger buttons show their text in the danger
            // colour.
            Text(label, color = fg, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}

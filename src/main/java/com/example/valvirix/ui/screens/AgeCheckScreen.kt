/*
 * Collects a date of birth through three digit-only text fields and gates adult content on it.
 * AgeCheckScreen keeps day, month and year as remembered strings plus a refused flag. Each
 * DatePart passes filtered edits back, and every edit clears refused, so the error hides as soon
 * as the user types again. Confirm hands the raw strings to AdultContent.meetsAgeRequirement: on
 * success Session.revealAdultContent(true) runs before onDone, otherwise refused is set and the
 * screen stays. Cancel calls onDone without touching Session.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.AdultContent
import com.example.valvirix.data.Session
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.PillButton
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * Age check: asks for a date of birth. When [AdultContent.meetsAgeRequirement] accepts it,
 * [Session.revealAdultContent] is called and [onDone] continues; otherwise a refusal is shown.
 * Cancel just continues without revealing anything.
 */
@Composable
fun AgeCheckScreen(onDone: () -> Unit) {
    // The fields are held as strings rather than numbers so that empty and partly typed values can
    // exist; parsing and range checks are left to meetsAgeRequirement.
    var day by remember { mutableStateOf("") }
    var month by remember { mutableStateOf("") }
    var year by remember { mutableStateOf("") }
    // Only this flag decides whether the refusal text is shown. A failed confirm sets it and any
    // field edit resets it.
    var refused by remember { mutableStateOf(false) }

    Box(Modifier.fillMaxSize().background(Tokens.bg0), contentAlignment = Alignment.Center) {
        Column(
            Modifier.widthIn(max = 460.dp).fillMaxWidth().padding(28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(tr("age_title"), color = Tokens.white, fontSize = 22.sp,
                fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(10.dp))
            Text(tr("age_subtitle"), style = Type.body, color = Tokens.text3,
                textAlign = TextAlign.Center)
            Spacer(Modifier.height(24.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // The caps are 2, 2 and 4 digits, matched by widths of 86, 86 and 112 dp. DatePart
                // enforces each cap by truncating, so typing a third digit into "12" leaves "12".
                DatePart(day, tr("age_day"), maxLen = 2, boxWidth = 86.dp) { day = it; refused = false }
                DatePart(month, tr("age_month"), maxLen = 2, boxWidth = 86.dp) { month = it; refused = false }
                DatePart(year, tr("age_year"), maxLen = 4, boxWidth = 112.dp) { year = it; refused = false }
            }

            // The spacer sits inside the branch so the extra gap appears only together with the
            // message.
            if (refused) {
                Spacer(Modifier.height(14.dp))
                Text(tr("age_refused"), color = Tokens.danger, style = Type.caption,
                    textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(26.dp))
            PillButton(tr("age_confirm"), true,
                modifier = Modifier.fillMaxWidth(0.7f)) {
                // The check runs only on click, reading the current state strings; nothing is
                // validated while the user types.
                if (AdultContent.meetsAgeRequirement(day, month, year)) {
                    // Verified: reveal adult content, then continue.
                    Session.revealAdultContent(true)
                    // The reveal call comes first, so the session is already updated when control
                    // leaves through onDone.
                    onDone()
                } else {
                    refused = true
                }
            }
            Spacer(Modifier.height(12.dp))
            // Cancel calls the same onDone as success, so the callback alone cannot tell the two
            // apart; only the Session state differs.
            PillButton(tr("common_cancel"),
                modifier = Modifier.fillMaxWidth(0.7f)) { onDone() }
        }
    }
}

/**
 * Draws one rounded, bordered input box. The label shows inside it as a placeholder while the
 * value is empty, and always as a caption below.
 */
@Composable
private fun DatePart(value: String, label: String, maxLen: Int, boxWidth: Dp, onChange: (String) -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .width(boxWidth).height(56.dp)
                .clip(RoundedCornerShape(Radius.m))
                .background(Tokens.bg2)
                .border(1.dp, Tokens.line, RoundedCornerShape(Radius.m)),
            contentAlignment = Alignment.Center
        ) {
            // The placeholder is drawn first and the text field on top of it, both centred in the
            // same Box.
            if (value.isEmpty()) {
                Text(label, color = Tokens.text3, fontSize = 14.sp)
            }
            // KeyboardType.Number is only a hint to the keyboard; the filter below is what removes
            // non-digits, so pasted "1a2" becomes "12".
            BasicTextField(
                value = value,
                // Keep digits only, capped at maxLen characters.
                onValueChange = { new -> onChange(new.filter { it.isDigit() }.take(maxLen)) },
                textStyle = TextStyle(color = Tokens.white, fontSize = 18.sp, textAlign = TextAlign.Center),
                cursorBrush = SolidColor(Tokens.accent),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp)
            )
        }
        Spacer(Modifier.height(6.dp))
        // The caption repeats the label so the field stays identified once the placeholder
        // disappears.
        Text(label, style = Type.caption, color = Tokens.text3)
    }
}

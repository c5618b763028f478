/*
 * Renders the reminders screen: a text field and Add button for title keywords, a row of lead-time
 * chips, the keyword list, and the upcoming scheduled reminders sorted by start time. All data is
 * read from Session on each composition, and every change (add, remove, lead change) writes to
 * Session first and then launches a reminder refresh in the screen's coroutine scope. If Session
 * reports reminders unsupported, only the title and a note are shown and the function returns
 * early. On television builds the keyword field is wrapped by the TV text-entry helper so it can
 * be reached and edited with a D-pad.
 */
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.ExactAlarmCapability
import com.example.valvirix.data.Session
import com.example.valvirix.data.exactAlarmCapability
import com.example.valvirix.i18n.tr
import com.example.valvirix.platformIsTelevision
import com.example.valvirix.ui.components.dpadFocusArrows
import com.example.valvirix.ui.components.rememberTvTextEntry
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.components.tvClickable
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Lead-time options for reminders, in minutes. */
private val LEAD_OPTIONS = listOf(5, 10, 15, 30)

/** Launches a reminder refresh in [scope]. */
internal fun `RemindersScreen$refresh`(scope: CoroutineScope) {
    // The launch returns at once, so callers continue before the refresh finishes; with a scope
    // from rememberCoroutineScope the work is cancelled when the screen leaves composition.
    scope.launch { Session.refreshRemindersNow() }
}

/**
 * Private alias used by every refresh call in this file.
 */
private fun refresh(scope: CoroutineScope) = `RemindersScreen$refresh`(scope)

/** Reminder actions of the list rows. */
internal object Notifier {
    /** Drops [keyword] and scans the guide again without it. */
    suspend fun removeKeyword(keyword: String) {
        // Removal runs before the rescan in the same coroutine, so the caller resumes only after
        // both have completed.
        Session.removeReminderKeyword(keyword)
        Session.refreshRemindersNow()
    }
}

/**
 * Reminders — keyword-based programme reminders. You add title words, pick how many minutes ahead to be
 * reminded, and see the upcoming reminders being tracked. Builds without reminder support show a note.
 */
@Composable
fun RemindersScreen() {
    // Kept across recompositions and cancelled when the screen leaves composition, which also
    // cancels any refresh still running.
    val scope = rememberCoroutineScope()
    // Held with remember, not rememberSaveable, so typed text is kept across recompositions but
    // not across activity recreation.
    var input by remember { mutableStateOf("") }

    val keywords = Session.reminderKeywords
    val lead = Session.reminderLeadMinutes
    // A sorted copy, earliest first: start times 300, 100, 200 give the order 100, 200, 300.
    val upcoming = Session.scheduledReminders.sortedBy { it.startAt }
    // Used only to decide whether the inexact-alarm notice is shown.
    val exact = exactAlarmCapability()
    val padding = stagePad()

    // Early exit: in this case no input, lead picker or lists are composed.
    if (!Session.remindersSupported) {
        Column(
            modifier = Modifier.fillMaxSize().padding(start = padding, end = padding, top = 60.dp),
        ) {
            Text(tr("rm_title"), style = Type.screenTitle, color = Tokens.white)
            Box(
                modifier = Modifier.widthIn(max = 760.dp).fillMaxWidth().padding(top = 16.dp)
                    .clip(RoundedCornerShape(Radius.m)).background(Tokens.accentSoft).padding(16.dp),
            ) {
                Text(
                    trOr("rm_unsupported", "Not available here — reminders need a signed-in TV guide on a device that can schedule alarms."),
                    color = Tokens.text1, fontSize = 13.sp,
                )
            }
        }
        return
    }

    // Items appear in this order: title, optional notice, input row, lead picker, keywords or
    // their empty text, a spacer, then upcoming reminders or their empty text.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = padding, end = padding, top = 60.dp, bottom = 40.dp),
    ) {
        item {
            Text(tr("rm_title"), style = Type.screenTitle, color = Tokens.white)
        }

        // Notice shown when reminders can only be scheduled with inexact alarms.
        if (exact == ExactAlarmCapability.INEXACT_ONLY) {
            // Added only for INEXACT_ONLY; any other capability adds no item here.
            item {
                Column(
                    modifier = Modifier.widthIn(max = 760.dp).fillMaxWidth().padding(bottom = 14.dp)
                        .clip(RoundedCornerShape(Radius.m)).background(Tokens.accentSoft).padding(16.dp),
                ) {
                    Text(
                        tr("rm_inexact_note"), color = Tokens.text1, fontSize = 13.sp, lineHeight = 19.sp,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }

        // addKeyword trims the text first, so "  news " is stored as "news"; blank or
        // whitespace-only input does nothing and stays in the field.
        item {
            // Input + Add: a single row so it reads as one control.
            val addKeyword = {
                val kw = input.trim()
                if (kw.isNotEmpty()) {
                    // Stores the keyword, clears the field, then launches the refresh; the
                    // upcoming list can only change once that asynchronous refresh has updated
                    // Session.
                    Session.addReminderKeyword(kw); input = ""; refresh(scope)
                }
            }
            val tv = platformIsTelevision
            // Off television entry is null and the field works as a plain BasicTextField with no
            // extra modifiers.
            val entry = if (tv) rememberTvTextEntry(enabled = true) else null
            // ringed is true only when a TV entry exists and reports ringed; it thickens the
            // border to 2.dp and switches it to the focus ring colour.
            val ringed = entry?.ringed == true
            Row(
                modifier = Modifier.widthIn(max = 760.dp).fillMaxWidth().padding(bottom = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the field all the row width not taken by the Add button.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(Radius.m)).background(Tokens.materialFill)
                        .border(
                            if (ringed) 2.dp else 1.dp,
                            if (ringed) Tokens.focusRing else Color(0x22FFFFFF), RoundedCornerShape(Radius.m),
                        )
                        .then(if (entry != null) Modifier.dpadFocusArrows().then(entry.wrapper) else Modifier)
                        .padding(horizontal = 14.dp, vertical = 13.dp),
                ) {
                    // The placeholder sits under the field in the same Box and shows only while
                    // input is empty.
                    if (input.isEmpty()) Text(tr("rm_placeholder"), color = Tokens.text3, fontSize = 15.sp)
                    BasicTextField(
                        value = input, onValueChange = { input = it },
                        textStyle = TextStyle(color = Tokens.white, fontSize = 15.sp),
                        cursorBrush = SolidColor(Tokens.accent), singleLine = true,
                        modifier = Modifier.fillMaxWidth().then(entry?.field ?: Modifier),
                    )
                    if (entry != null) {
                        // The overlay fills the Box so taps anywhere on it reach entry.tapToEdit.
                        if (entry.needsTapCatcher) {
                            Box(Modifier.matchParentSize().then(entry.tapToEdit))
                        }
                        // The keyboard is given addKeyword as its submit action, so submitting
                        // there follows the same path as pressing Add.
                        entry.Keyboard(input, { input = it }, tr("rm_placeholder"), addKeyword)
                    }
                }
                // The remembered source keeps one focus state per composition, which drives the
                // Add button's focus border.
                val addInteraction = remember { MutableInteractionSource() }
                val addFocused by addInteraction.collectIsFocusedAsState()
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(Radius.m)).background(Tokens.accent)
                        .then(
                            if (addFocused) Modifier.border(2.dp, Tokens.focusRing, RoundedCornerShape(Radius.m))
                            else Modifier,
                        )
                        .tvClickable(addInteraction) { addKeyword() }
                        .padding(horizontal = 18.dp, vertical = 13.dp),
                ) {
                    Text(tr("rm_add"), color = Tokens.accentInk, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // Lead-time picker: how far ahead to be reminded.
        item {
            // Picking a chip changes how many minutes ahead reminders are set.
            Column(modifier = Modifier.widthIn(max = 760.dp).fillMaxWidth().padding(bottom = 14.dp)) {
                Text(
                    tr("rm_lead").uppercase(), style = Type.overline, color = Tokens.text3,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // One chip per option; a chip is marked only when it equals the stored lead,
                    // so with lead 15 the third chip is highlighted, and a lead not in the list
                    // highlights none.
                    LEAD_OPTIONS.forEach { m ->
                        val on = m == lead
                        val chipShape = RoundedCornerShape(Radius.pill)
                        val clickInteraction = remember { MutableInteractionSource() }
                        val focused by clickInteraction.collectIsFocusedAsState()
                        Box(
                            modifier = Modifier
                                .clip(chipShape)
                                .background(if (on) Tokens.accentSoft else Tokens.materialFill)
                                .border(
                                    1.dp,
                                    when {
                                        // Focus wins over selection, so a focused selected chip
                                        // shows the focus ring instead of the accent border.
                                        focused -> Tokens.focusRing
                                        on -> Tokens.accent
                                        else -> Color.Transparent
                                    },
                                    chipShape,
                                )
                                .tvClickable(clickInteraction) {
                                    // The lead is saved before the refresh so the rescan uses the
                                    // new value.
                                    Session.setReminderLead(m); refresh(scope)
                                }
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                        ) {
                            // For option 30 the label is "30 " followed by the translated minutes
                            // word.
                            Text("$m ${tr("rm_min")}",
                                color = if (on) Tokens.accent else Tokens.text2,
                                fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }

        // Exactly one of this item and the keyword list below is added, depending on whether any
        // keywords exist.
        if (keywords.isEmpty()) item(content = ComposableSingletonsRemindersScreenKt.noKeywordsText)

        if (keywords.isNotEmpty()) {
            item(content = ComposableSingletonsRemindersScreenKt.keywordsHeader)
            // Items have no explicit key, so their remembered interaction sources follow list
            // position.
            items(keywords) { k ->
                val removeInteraction = remember { MutableInteractionSource() }
                val removeFocused by removeInteraction.collectIsFocusedAsState()
                // A single-line row with the keyword left and a Remove label right; clicking the row removes it.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .widthIn(max = 760.dp)
                        .padding(bottom = 8.dp)
                        .clip(RoundedCornerShape(Radius.m))
                        .background(Tokens.materialFill)
                        .border(
                            if (removeFocused) 2.dp else 1.dp,
                            if (removeFocused) Tokens.focusRing else Tokens.line,
                            RoundedCornerShape(Radius.m),
                        )
                        .tvClickable(removeInteraction) { Session.removeReminderKeyword(k); refresh(scope) }
                        .padding(horizontal = 16.dp, vertical = 13.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The Remove label has no click handler; clicking anywhere on the row removes
                    // the keyword and launches a refresh.
                    Text(k, style = Type.body, color = Tokens.text1, modifier = Modifier.weight(1f))
                    Spacer(Modifier.width(12.dp))
                    Text(
                        tr("rm_remove"), color = Tokens.text2, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier
                            .clip(RoundedCornerShape(Radius.pill)).background(Tokens.materialFill)
                            .padding(horizontal = 12.dp, vertical = 5.dp),
                    )
                }
            }
        }

        // Separates the keyword section from the upcoming reminders.
        item { Spacer(Modifier.height(10.dp)) }

        // Upcoming reminders being tracked.
        if (upcoming.isEmpty()) {
            item(content = ComposableSingletonsRemindersScreenKt.noUpcomingText)
        } else {
            // mins treats startAt as seconds: 600 seconds ahead is 600000 ms / 60000 = 10; 90
            // seconds ahead truncates to 1; a start already past goes negative and is clamped to
            // 0. It is worked out at composition time, so it changes only when the row recomposes.
            items(upcoming) { u ->
                val mins = ((u.startAt * 1000 - System.currentTimeMillis()) / 60_000).coerceAtLeast(0)
                Row(
                    modifier = Modifier.widthIn(max = 760.dp).fillMaxWidth().padding(bottom = 8.dp)
                        .clip(RoundedCornerShape(Radius.m)).background(Tokens.materialFill)
                        .padding(horizontal = 14.dp, vertical = 11.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(u.programTitle, color = Tokens.text1, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    Spacer(Modifier.width(10.dp))
                    Column(horizontalAlignment = Alignment.End) {
                        Text(u.keyword, color = Tokens.text2, fontSize = 12.sp,
                            maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // Below an hour the row shows minutes left, so 59 gives "59" plus the
                        // minutes word; at 60 or more it shows the start time instead.
                        if (mins < 60) {
                            Text("$mins ${tr("rm_min")}", color = Tokens.text3, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                        } else {
                            // SimpleDateFormat uses the device's default time zone, and
                            // Locale.ROOT fixes the digits used; a new formatter is built for each
                            // row on each composition.
                            Text(java.text.SimpleDateFormat("HH:mm", java.util.Locale.ROOT).format(java.util.Date(u.startAt * 1000)),
                                color = Tokens.text3, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }
    }
}

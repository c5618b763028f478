/*
 * Renders one reminder card: title and message each limited to two lines, then a relative
 * countdown and an absolute date-time for firesAtMs. The card is a FocusSurface whose long press
 * calls Notifier.cancel with the reminder. The countdown is computed from the current clock during
 * composition, so it changes only when the item recomposes.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.valvirix.data.ScheduledReminder
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

/** List card for one scheduled reminder. */
class RemindersReminderItem(
    private val items: List<ScheduledReminder>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
            // The index must be within items; an out-of-range index throws.
            val r = items[index]
            FocusSurface(
                shape = RoundedCornerShape(Radius.m),
                modifier = Modifier
                    .widthIn(max = 760.dp)
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                focusScale = 1.01f,
                onLongClick = { Notifier.cancel(r) },
            ) {
                Column(Modifier
                    .padding(horizontal = 14.dp, vertical = 10.dp)
                    .fillMaxWidth()
                ) {
                    Text(r.title, color = Tokens.white, fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(2.dp))
                    Text(r.message, color = Tokens.text2, fontSize = 13.sp,
                        maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(6.dp))
                    // Whole minutes until firing, truncated by integer division; a time already
                    // past gives zero or a negative count.
                    val mins = (r.firesAtMs - System.currentTimeMillis()) / 60_000L
                    // Picks the unit: 90 minutes gives "1 hr", 3000 minutes gives "2 days", and a
                    // negative count falls into the minute branch.
                    val timeLabel = if (mins < 60) "${mins} min"
                        else if (mins < 24 * 60) "${mins / 60} hr"
                        else "${mins / (24 * 60)} days"
                    // The pattern is formatted with the device default locale, giving weekday,
                    // month, day and 12-hour time after the relative label.
                    Text(
                        text = "$timeLabel  ·  ${java.text.SimpleDateFormat("EEE, MMM d · h:mm a", java.util.Locale.getDefault()).format(java.util.Date(r.firesAtMs))}",
                        color = Tokens.text2,
                        fontSize = 11.sp
                    )
                }
            }
    }
}

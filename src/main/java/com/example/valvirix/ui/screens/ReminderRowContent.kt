/*
 * Draws one reminder as a rounded, faintly tinted row. The title and a channel-and-keyword line
 * are stacked on the left, and the formatted start time sits on the right. The reminder is fixed
 * at construction and read each time the row composes.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.ScheduledReminder
import com.example.valvirix.platform.formatLocalDayTime
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * Holds the reminder whose fields fill every text in the row.
 */
private class ReminderRowContent(
  private val reminder: ScheduledReminder,
) {
  /**
   * Runs as content inside a Box. Clip comes before background, so the tint follows the rounded
   * corners.
   */
  @Composable
  operator fun invoke(
    scope: BoxScope,
    it: Boolean,
  ) {
    // Shows program title, channel, keyword and start time.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(Radius.m)).background(Color(0x0FFFFFFF)).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      // Weight 1 gives the text column the space the time leaves, which pushes the time to the
      // right edge.
      Column(Modifier.weight(1f)) {
        Text(
            reminder.programTitle,
            color = Tokens.white,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
        // For example, channel News and keyword storm give News · “storm”.
        Text(
            "${reminder.channelName} · “${reminder.keyword}”",
            color = Tokens.text3,
            fontSize = 13.sp,
            modifier = Modifier.padding(top = 2.dp),
        )
      }
      Text(
          formatLocalDayTime(reminder.startAt),
          style = Type.numericCaption,
          color = Tokens.accent,
      )
    }
  }
}

package com.example.valvirix.ui.screens

import com.example.valvirix.data.ScheduledReminder
import com.example.valvirix.data.Session

/**
 * Click handler bound to one reminder; invoking it only stores a pending deep link ID.
 */
private class DeepLinkAction(
    private val reminder: ScheduledReminder,
) : () -> Unit {
    override fun invoke() {
        // Sets a pending deep link ID "ch:<channelId>"
        Session.setPendingDeepLinkTitleId("ch:${reminder.channelId}")
    }
}

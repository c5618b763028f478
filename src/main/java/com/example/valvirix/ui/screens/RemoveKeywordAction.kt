package com.example.valvirix.ui.screens

import com.example.valvirix.data.Session
import kotlinx.coroutines.CoroutineScope

// Removes the keyword and reloads the reminder list.
private class RemoveKeywordAction(
    private val keyword: String,
    private val scope: CoroutineScope,
) : () -> Unit {
    /**
     * Removal comes before the reload so the refreshed list can reflect it.
     */
    override fun invoke() {
        Session.removeReminderKeyword(keyword)
        `RemindersScreen$refresh`(scope)
    }
}

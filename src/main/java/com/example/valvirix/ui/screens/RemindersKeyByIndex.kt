/*
 * Adapts a per-reminder key function to a lookup by list index into items.
 */
package com.example.valvirix.ui.screens

import com.example.valvirix.data.ScheduledReminder

class RemindersKeyByIndex(
    private val key: (ScheduledReminder) -> Any,
    private val items: List<ScheduledReminder>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

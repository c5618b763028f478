/*
 * Adapts a per-reminder content-type function to a lookup by list index.
 */
package com.example.valvirix.ui.screens

import com.example.valvirix.data.ScheduledReminder

class RemindersContentTypeByIndex(
    private val contentType: (ScheduledReminder) -> Any?,
    private val items: List<ScheduledReminder>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

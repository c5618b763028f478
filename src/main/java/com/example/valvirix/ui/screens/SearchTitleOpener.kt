/*
 * Records a non-blank search query in Session, then opens the title fixed at construction.
 */
package com.example.valvirix.ui.screens

import androidx.compose.runtime.MutableState
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Title

internal class SearchTitleOpener(
    private val onOpen: (Title) -> Unit,
    private val title: Title,
    private val queryDelegate: MutableState<String>,
) : (Title) -> Unit {
    /**
     * The passed title is not used; the one held in title is opened.
     */
    override fun invoke(it: Title) {
        if (queryDelegate.value.isNotBlank()) Session.recordSearch(queryDelegate.value)
        onOpen(title)
    }
}

package com.example.valvirix.ui.screens

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester

/**
 * Tracks which category's ⋮ menu is open, which category focus should move to when the
 * menu hides, and one focus requester per category label.
 */
@Stable
internal class CategoryMenu {
    /** The category whose ⋮ is open right now. */
    var openFor by mutableStateOf<String?>(null)
        private set

    /** The category given as the next one when the menu was opened. */
    private var neighbour: String? = null

    /** The category focus should return to after the menu closed. */
    internal var refocusOn by mutableStateOf<String?>(null)
    /** Focus requesters by category label. */
    private val rows = HashMap<String, FocusRequester>()

    /**
     * Returns the same requester for a label on every call, creating it on first use.
     */
    fun requester(label: String) = rows.getOrPut(label) { FocusRequester() }

    /**
     * neighbour is plain, not Compose state; setting it alone triggers no recomposition.
     */
    fun show(label: String, next: String?) { neighbour = next; openFor = label }
    /**
     * neighbour is kept, so hideTarget still gives the last show's next.
     */
    internal fun close(refocus: String?) { openFor = null; refocusOn = refocus }

    /** The category focus moves to when the menu hides. */
    internal val hideTarget: String?
        get() = neighbour
}

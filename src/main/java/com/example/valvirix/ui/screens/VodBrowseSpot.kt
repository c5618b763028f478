package com.example.valvirix.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.valvirix.domain.Category
import com.example.valvirix.domain.Title

/**
 * One browse context of the poster-wall VOD screen. Each instance keeps its own folder,
 * drill-in and filter state, so separate browse contexts restore independently.
 *
 * [androidx.compose.runtime.Stable] because it's captured by reference from @Composable lambda
 * params; the observable vars are snapshot-backed.
 */
@androidx.compose.runtime.Stable
internal class VodBrowseSpot {
    var showFolders by mutableStateOf(true)
    /**
     * Starts on the folder board rather than a flat gallery.
     */
    var selection by mutableStateOf<VodSelection>(VodSelection.All)
    var folderQuery by mutableStateOf("")
    /**
     * Plain fields, not snapshot state: writing these or the scroll fields below never triggers
     * recomposition on its own.
     */
    var itemsKey: String? = null
    /**
     * Null until a result is stored; a stored Result may hold a failure instead of a list.
     */
    var items: Result<List<Title>>? = null
    var catsKey: Any? = null
    var cats: Result<List<Category>>? = null
    // Folder-board scroll memory for this spot alone.
    var folderFirst = 0
    var folderOffset = 0
    /** Re-drill flag: set when a title is opened out of a drilled view so the view can be
     * restored on return. */
    var returnToFolder by mutableStateOf(false)
    /** Which Title's detail is currently open in this spot, if any. */
    var openedTitleId: String? = null
}

// The browse contexts of the Movies and Series tabs; opening a tab afresh starts a new one.
internal val vodSpots = HashMap<BrowseKind, VodBrowseSpot>()

/** Forgets the Movies and Series browse contexts, so their next visit starts on the folder board. */
fun resetVodBrowse() = vodSpots.clear()

package com.example.valvirix.ui.screens

import androidx.compose.runtime.MutableState

/** Calls [onPick] with the currently shown value and the item index `i`. */
private class EpisodePickerPickAction(
    private val onPick: (season: Int, episodeIndex: Int) -> Unit,
    private val i: Int,
    private val shown: MutableState<Int>,
) : () -> Unit {
    /**
     * Reads shown when invoked, not when built, so a season changed later is passed.
     */
    override operator fun invoke() { onPick(shown.value, i) }
}

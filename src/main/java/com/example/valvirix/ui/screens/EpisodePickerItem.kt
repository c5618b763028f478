package com.example.valvirix.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

// Passes the FocusRequester (playingFocus) and a remembered click handler into
// EpisodePickerRow. The requester is bound only on the playing row, so focus
// lands on the playing episode.
@Composable
private fun LazyItemScope.EpisodePickerItem(
    items: List<PickerEpisode>,
    index: Int,
    playingSeason: Int,
    playingIndex: Int,
    playingFocus: FocusRequester,
    onPick: (Int, Int) -> Unit,
    shown: MutableState<Int>,
) {
    val playing = items[index]
    // Only a row matching both the shown season and the playing index gets the focus requester.
    val isPlayingRow = shown.value == playingSeason && index == playingIndex
    val playingFocusModifier = if (isPlayingRow) Modifier.focusRequester(playingFocus) else Modifier
    // The handler reads shown.value at click time, not at composition, so a click picks from
    // whichever season is shown then.
    val select = remember(onPick, index) {
        { onPick(shown.value, index) }
    }

    EpisodePickerRow(
        playing = playing,
        isPlayingRow = isPlayingRow,
        playingFocusModifier = playingFocusModifier,
        onClick = select,
    )
}

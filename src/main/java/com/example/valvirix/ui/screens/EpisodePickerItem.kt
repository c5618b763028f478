/*
 * Draws one row of the player's episode picker and decides whether it is the playing episode.
 * EpisodePickerItem takes the row's episode from items, marks it as playing only when the season
 * being shown and the row index both match the playing ones, and then hands the row's looks and
 * click action to EpisodePickerRow. A click reports the season being shown at that moment, plus
 * the row index, to onPick.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

// Passes the FocusRequester (playingFocus) and a remembered click handler into
// EpisodePickerRow. The requester is bound only on the playing row, so focus
// lands on the playing episode.
@Composable
internal fun LazyItemScope.EpisodePickerItem(
    items: List<PickerEpisode>,
    index: Int,
    playingSeason: Int,
    playingIndex: Int,
    playingFocus: FocusRequester,
    onPick: (Int, Int) -> Unit,
    shown: MutableState<Int>,
) {
    // index must be a valid position in items, or this lookup throws.
    val playing = items[index]
    // Both must match. For example, with playing season 2 and index 3, row 3 of season 1 is not
    // the playing row.
    val isPlayingRow = shown.value == playingSeason && index == playingIndex
    // All other rows get an empty Modifier, so the requester is attached only to the playing row.
    val playingFocusModifier = if (isPlayingRow) Modifier.focusRequester(playingFocus) else Modifier
    // shown.value is read when the click happens, not at composition, so a season switch is
    // reported correctly without re-keying. The lambda is rebuilt only when onPick or index
    // changes.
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

/** One episode in the player's picker: number, title and length; the playing one is marked. */
@Composable
internal fun EpisodePickerRow(
    playing: PickerEpisode,
    isPlayingRow: Boolean,
    playingFocusModifier: Modifier,
    onClick: () -> Unit,
) {
    // Order matters here. The bottom padding sits outside the clip, so it leaves a gap between
    // rows. clip comes before background, so the fill follows the rounded corners. The inner
    // padding comes after clickable, so it lies inside the tappable area.
    Row(
        Modifier.fillMaxWidth().padding(bottom = 6.dp).clip(RoundedCornerShape(Radius.m))
            .then(playingFocusModifier)
            .background(if (isPlayingRow) Tokens.accentSoft else Tokens.materialFill)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("${playing.number}", color = if (isPlayingRow) Tokens.accent else Tokens.text3, fontSize = 14.sp)
        // weight(1f) gives the title the width left after the number and duration, and a long
        // title is cut with an ellipsis.
        Text(playing.title, Modifier.weight(1f), color = Color.White, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // A blank duration leaves out the third text entirely.
        if (playing.duration.isNotBlank()) Text(playing.duration, color = Tokens.text3, fontSize = 13.sp)
    }
}

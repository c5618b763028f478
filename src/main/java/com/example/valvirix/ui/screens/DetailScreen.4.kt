package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.valvirix.platformIsTelevision
import com.example.valvirix.data.Session
import com.example.valvirix.data.downloadsSupported
import com.example.valvirix.domain.Episode
import com.example.valvirix.domain.Title
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.LocalIsTv
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.components.tvClickable
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

// Lays out one episode row: a still, the episode text and the download control, with
// play and download actions for the clicked row.
@Composable
fun EpisodeRow(
    t: Title, ep: Episode, index: Int, playlist: List<Title>,
    onPlay: (Title, String?, List<Title>, Int) -> Unit,
    onDownload: (Title) -> Unit = { },
) {
    // Shared with tvClickable so its focus state drives the background and border.
    val iCnt = remember { MutableInteractionSource() }
    val focused by iCnt.collectIsFocusedAsState()
    val isCompact = LocalIsCompact.current
    // A television platform always counts as TV, whatever LocalIsTv says.
    val isTv = if (platformIsTelevision) true else run { LocalIsTv.current }
    // Episode key built from the title id, season and number, e.g. id "abc", season 2, episode 5
    // gives "abc_s2e5". The still and download control are keyed by it too.
    val epId = t.id + "_s" + ep.season + "e" + ep.number
    // An episode counts as watched if either its own flag or the session record says so.
    val rowIsWatched = ep.watched || Session.isWatched(epId)
    val downloadAvailable = downloadsSupported() && !Session.urlHidden

    val rowShape = RoundedCornerShape(Radius.m)
    val rowFocus = Modifier
        .fillMaxWidth()
        .padding(horizontal = if (isCompact) stagePad() - 4.dp else stagePad - 12.dp, vertical = 4.dp)
    Row(
        rowFocus,
        horizontalArrangement = Arrangement.spacedBy(if (isTv) 12.dp else 0.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            Modifier
                .weight(1f)
                .clip(rowShape)
                .background(if (focused) Tokens.materialFill else Color.Transparent)
                .tvClickable(iCnt, remember(onPlay, playlist, index) { { onPlay(playlist[index], null, playlist, index) } })
                .then(if (focused) Modifier.border(2.dp, Tokens.focusRing, rowShape) else Modifier)
                .padding(if (isCompact) 8.dp else 12.dp),
            horizontalArrangement = Arrangement.spacedBy(if (isCompact) 10.dp else 18.dp),
            verticalAlignment = Alignment.Top,
        ) {
            EpisodeStill(t, ep, epId, isCompact)
            EpisodeText(
                ep, rowIsWatched, isCompact,
                Modifier
                    .weight(1f)
                    .padding(top = 2.dp)
            )
            if (downloadAvailable && !isTv) {
                EpisodeDownloadControl(epId, isCompact, tv = false, onPress = remember(onDownload, playlist, index) { { onDownload(playlist[index]) } })
            }
        }
        // On TV the control sits outside the clickable inner row, as its own sibling. Exactly one
        // of these two branches can render it.
        if (downloadAvailable && isTv) {
            EpisodeDownloadControl(epId, isCompact, tv = true, onPress = remember(onDownload, playlist, index) { { onDownload(playlist[index]) } })
        }
    }
}

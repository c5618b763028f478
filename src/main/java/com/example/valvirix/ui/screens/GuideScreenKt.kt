package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Programme
import com.example.valvirix.domain.Title
import com.example.valvirix.ui.theme.Tokens
import kotlinx.coroutines.CoroutineScope

// Body of the guide list: a loading item, an empty-state item, or one row per channel.
internal fun LazyListScope.guideListContent(
    loadingChannels: MutableState<Boolean>,
    channels: State<List<Channel>>,
    filter: MutableState<String>,
    signedIn: Boolean,
    first: FocusRequester,
    onPlay: (Channel) -> Unit,
    onOpenTitle: ((Title, String) -> Unit)?,
) {
    val isLoading = loadingChannels.value
    // Loading is checked before emptiness, so an empty list during loading shows the spinner
    // rather than an empty-state message.
    when {
        isLoading -> item {
            // A single item holds the spinner, so no channel rows or empty state appear while
            // loading.
            Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        }
        channels.value.isEmpty() -> item {
            // Exact, case-sensitive match; any other filter value, including a differently cased
            // one, gets the playlist message.
            if (filter.value == "Favorites")
                EmptyState(glyph = "★", title = "No favourite channels",
                    subtitle = "Select Edit to mark channels as favourite.")
            else
                EmptyState(glyph = "▦", title = "No channels in this playlist",
                    subtitle = "The playlist parsed but exposed no streams or catch-up channels.")
        }
        else -> itemsIndexed(channels.value) { i, c ->
            // The first row takes the screen's initial focus.
            GuideRow(c, signedIn, if (i == 0) first else remember { FocusRequester() }, onPlay, onOpenTitle)
        }
    }
}

// Content of a filter chip: the label centred in a bordered box, highlighted when selected.
@Composable
private fun BoxScope.filterChipContent(
    sel: Boolean,
    shape: RoundedCornerShape,
    label: String,
    focused: Boolean,
) {
    // Background and border come before padding, so they span the 14dp side insets as well as the
    // label.
    Box(
        Modifier
            .background(if (sel) Tokens.accentSoft else Tokens.bg2)
            .border(1.dp, if (sel) Tokens.accent else Tokens.line, shape)
            .padding(horizontal = 14.dp)
            .fillMaxHeight(),
        contentAlignment = Alignment.Center
    ) {
        // One line only, so a long label cannot make the chip taller than its parent's height.
        Text(label, color = if (sel) Tokens.accent else Tokens.text2,
            fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            maxLines = 1)
    }
}

// Click action that starts catch-up playback of a programme on the given channel.
private fun catchUpAction(
    p: Programme,
    scope: CoroutineScope,
    onOpenTitle: ((Title, String) -> Unit)?,
    c: Channel,
): () -> Unit = { playCatchUp(scope, onOpenTitle, c, p) }

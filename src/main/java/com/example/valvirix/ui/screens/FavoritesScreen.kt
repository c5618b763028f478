/*
 * Shows the user's favorites as a scrolling list. It reads favorite title and channel ids from
 * Session and resolves each set through Session.repository inside produceState. Resolved titles
 * are split into a movie rail and a series rail by isSeries, and channels get their own row. If
 * both resolved lists are empty, a centered empty-state panel replaces the rows, so the header is
 * always the first item.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.Session
import com.example.valvirix.domain.CardShape
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.ChannelRow
import com.example.valvirix.ui.components.ContentRow
import com.example.valvirix.ui.components.entrance
import com.example.valvirix.ui.components.pageGutter
import com.example.valvirix.ui.components.SectionHeader
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * Favorites screen, listing favorite movies, series and live channels.
 */
@Composable
fun FavoritesScreen(
    onOpen: (Title) -> Unit,
    onOpenChannel: (Channel) -> Unit,
) {
    // Favorite ids are resolved through the repository; a failed lookup
    // falls back to an empty list.
    val titleIds = Session.favoriteTitleIds
    val channelIds = Session.favoriteChannelIds
    // produceState restarts the lookup whenever titleIds changes by equality. Until the lookup
    // finishes, favorites holds the empty initial value, so the empty panel can show briefly on
    // first composition even when favorites exist.
    val favorites by produceState(initialValue = emptyList<Title>(), titleIds) {
        value = runCatching { Session.repository.favoriteTitles(titleIds) }.getOrDefault(emptyList())
    }
    val liveChannels by produceState(initialValue = emptyList<Channel>(), channelIds) {
        value = runCatching { Session.repository.favoriteChannels(channelIds) }.getOrDefault(emptyList())
    }
    // filterNot and filter split the titles so each one lands in exactly one rail; for example,
    // two movies and one series give a rail of two and a rail of one.
    val favMovies = favorites.filterNot { it.isSeries }
    val favSeries = favorites.filter { it.isSeries }
    // This is true only when no titles and no channels resolved, so a failed lookup on both sides
    // also shows the empty panel.
    val isEmpty = favorites.isEmpty() && liveChannels.isEmpty()

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = 60.dp, bottom = 48.dp),
    ) {
        item { SectionHeader(title = "My List") }

        if (isEmpty) {
            item { EmptyFavorites() }
        } else {
            // Each rail is added only when its group is non-empty, so with only channels favored
            // the list holds just the header and one ChannelRow.
            if (favMovies.isNotEmpty()) item { ContentRow(Rail(tr("fav_movies"), CardShape.POSTER, favMovies), onOpen) }
            if (favSeries.isNotEmpty()) item { ContentRow(Rail(tr("fav_series"), CardShape.POSTER, favSeries), onOpen) }
            if (liveChannels.isNotEmpty()) item { ChannelRow(tr("fav_channels"), liveChannels, onOpenChannel) }
        }
    }
}

@Composable
private fun EmptyFavorites() {
    // The fixed 360.dp height with Center alignment keeps the message centered in a fixed band
    // below the header instead of filling the screen.
    Box(
        modifier = Modifier
            .entrance()
            .fillMaxWidth()
            .height(360.dp)
            .padding(horizontal = pageGutter()),
        contentAlignment = Alignment.Center,
    ) {
        EmptyStateColumn(
            glyph = "♥",
            title = tr("fav_empty"),
            body = "Open any movie or series and press ＋ Add to favorites, or ♥ a channel while it plays — they'll show up here and sync across launches.",
        )
    }
}

@Composable
private fun EmptyStateColumn(glyph: String, title: String, body: String) {
    // Stacks the glyph, title and body, each centered horizontally, with 8.dp gaps between them.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = glyph, color = Tokens.text3, style = Type.hero)

        Text(
            text = title,
            modifier = Modifier.padding(top = 8.dp),
            color = Tokens.white,
            style = Type.sectionTitle,
        )
        // fillMaxWidth makes TextAlign.Center center every wrapped body line across the full
        // column width, not just within the text's own width.
        Text(
            text = body,
            modifier = Modifier.padding(top = 8.dp).fillMaxWidth(),
            color = Tokens.text2,
            textAlign = TextAlign.Center,
            style = Type.body,
        )
    }
}

/*
 * Classic Home screen, built from two lists of tile items laid out in one six-column grid. The
 * three large tiles each span two columns, so they fill one row. The small tiles span one column
 * when there are more than six, and two otherwise. Whether that count is six or seven depends only
 * on whether Session has a visible last live channel.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Channel
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.components.AppIcon
import com.example.valvirix.ui.components.AppIconKind
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.components.topBarInset
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * The Classic Home layout: three large tiles for Live TV, Movies and Series, then small tiles
 * for the guide, favourites, the last channel, downloads, search, settings and the account.
 */
@Composable
fun ClassicHomeScreen(
    onLive: () -> Unit,
    onMovies: () -> Unit,
    onSeries: () -> Unit,
    onGuide: () -> Unit,
    onFavorites: () -> Unit,
    onChannel: (Channel) -> Unit,
    onDownloads: () -> Unit,
    onSearch: () -> Unit,
    onSettings: () -> Unit,
    onProfiles: () -> Unit,
) {
    // The large tiles reuse SmallTileItem and differ from the small ones only in the size passed
    // to Tile.
    val big = listOf(
        SmallTileItem("live", tr("nav_live"), AppIconKind.Live, onClick = onLive),
        SmallTileItem("movies", tr("nav_movies"), AppIconKind.Movie, onClick = onMovies),
        SmallTileItem("series", tr("nav_series"), AppIconKind.Series, onClick = onSeries),
    )
    // Null when there is no last channel to show, which removes its tile.
    val last = Session.visibleLastLiveChannel
    // listOfNotNull drops the missing last-channel tile, leaving six or seven items. Six items
    // span two columns each and fill two rows of three; seven items span one each and fill six in
    // the first row and one in the second.
    val small = listOfNotNull(
        SmallTileItem("guide", trOr("classic_guide", "TV guide"), AppIconKind.ListRows, onClick = onGuide),
        SmallTileItem("favorites", trOr("classic_favorites", "Favorites"), AppIconKind.Heart, onClick = onFavorites),
        last?.let { SmallTileItem("last", trOr("classic_last_channel", "Last channel"), AppIconKind.Play, it.name) { onChannel(it) } },
        SmallTileItem("downloads", trOr("classic_downloads", "Downloads"), AppIconKind.Download, onClick = onDownloads),
        SmallTileItem("search", trOr("classic_search", "Search"), AppIconKind.Search, onClick = onSearch),
        SmallTileItem("settings", trOr("classic_settings", "Settings"), AppIconKind.Gear, onClick = onSettings),
        SmallTileItem("account", trOr("classic_account", "Account"), AppIconKind.Person, onClick = onProfiles),
    )
    // Six columns divide evenly into three two-column tiles per row and six one-column tiles per
    // row.
    LazyVerticalGrid(
        GridCells.Fixed(6),
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(stagePad(), topBarInset() + 12.dp, stagePad(), 48.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Keys must stay distinct across both item blocks because they share one grid.
        items(big, key = { it.key }, span = { GridItemSpan(2) }) { Tile(it, 200.dp, 48.dp) }
        items(small, key = { it.key }, span = { GridItemSpan(if (small.size > 6) 1 else 2) }) { Tile(it, 120.dp, 28.dp) }
    }
}

/**
 * Focus inverts the tile to a white fill with dark icon and text. The icon sits top-left, and the
 * label and optional detail sit bottom-left.
 */
@Composable
private fun Tile(item: SmallTileItem, height: Dp, iconSize: Dp) {
    FocusSurface(RoundedCornerShape(Radius.l), Modifier.fillMaxWidth().height(height), 1.04f, onClick = item.onClick) { focused ->
        Box(Modifier.fillMaxSize().background(if (focused) Tokens.white else Tokens.bg2).padding(16.dp)) {
            AppIcon(item.icon, Modifier.align(Alignment.TopStart), tint = if (focused) Tokens.bg0 else Tokens.accent, size = iconSize)
            Column(Modifier.align(Alignment.BottomStart)) {
                Text(item.label, color = if (focused) Tokens.bg0 else Tokens.text0, style = Type.cardTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Among the tiles built above, only the last-channel tile supplies a detail.
                item.detail?.let {
                    Text(it, color = if (focused) Tokens.bg0 else Tokens.text3, style = Type.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

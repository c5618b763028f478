/*
 * Poster and channel tiles built on FocusSurface, plus a horizontal row of channel tiles.
 * TitleCard draws art, badge and progress bar inside one focus surface. An optional remove surface
 * sits beside that surface, not inside it. MenuActionWhileFocused ties the card's focus to
 * TvInput's menu action. It registers while focused and clears on dispose. ChannelRow lays
 * ChannelCards in a LazyRow keyed by channel id and can attach a caller's FocusRequester to the
 * first tile.
 */
package com.example.valvirix.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Title
import com.example.valvirix.platform.TvInput
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * A title's poster card: 2:3 art with its name underneath. With [adornments] the card shows the
 * title's badge and its resume progress. [onRemove] adds a small remove control; [onLongPress] is
 * the card's context-menu action (the remote's Menu key while the card is focused). An
 * [animationEligible] card plays its entrance, staggered by [animationSlot].
 */
@Composable
fun TitleCard(
    item: Title,
    onClick: () -> Unit,
    animationSlot: Int = 0,
    animationEligible: Boolean = false,
    onRemove: (() -> Unit)? = null,
    onLongPress: (() -> Unit)? = null,
    adornments: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Only the width is set; the 2:3 aspect ratio derives the art height. For example, 168dp wide
    // gives 252dp of art, and 124dp gives 186dp.
    val width = if (LocalIsCompact.current) 124.dp else 168.dp
    val shape = RoundedCornerShape(Radius.m)
    // The entrance modifier is added only for eligible cards; otherwise Modifier leaves the chain
    // unchanged.
    Column(
        modifier.width(width).then(if (animationEligible) Modifier.entrance(animationSlot) else Modifier),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The Box stacks the remove control over the art's top-end corner as a sibling of the
        // card's surface, so each takes focus and clicks on its own.
        Box {
            // The content lambda receives focused, so MenuActionWhileFocused re-runs its effect
            // each time the card gains or loses focus.
            FocusSurface(shape, Modifier.fillMaxWidth().aspectRatio(2f / 3f), onClick = onClick) { focused ->
                MenuActionWhileFocused(focused, onLongPress)
                // Drawn first, so the badge and the progress bar paint above the art.
                TitleArt(item, Modifier.fillMaxSize())
                if (adornments) {
                    // A null or blank badge draws nothing.
                    item.badge?.takeIf { it.isNotBlank() }?.let { badge ->
                        Text(
                            badge.uppercase(),
                            modifier = Modifier.align(Alignment.TopStart).padding(8.dp)
                                .clip(RoundedCornerShape(Radius.pill)).background(Tokens.accent)
                                .padding(horizontal = 7.dp, vertical = 3.dp),
                            color = Tokens.accentInk, fontSize = 9.sp, fontWeight = FontWeight.Bold, maxLines = 1,
                        )
                    }
                    // A progress of zero or less hides the bar. Larger values are clamped on the
                    // fill below: 0.25 fills a quarter of the width, and 1.4 fills all of it.
                    if (item.progress > 0f) {
                        // A 4dp translucent white track along the bottom edge; the accent fill
                        // sits inside it.
                        Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(4.dp).background(Color(0x33FFFFFF))) {
                            Box(Modifier.fillMaxHeight().fillMaxWidth(item.progress.coerceIn(0f, 1f)).background(Tokens.accent))
                        }
                    }
                }
            }
            if (onRemove != null) {
                // The 6dp padding comes before size, so the 26dp circle sits inset from the
                // corner. It grows to 1.1 when focused.
                FocusSurface(CircleShape, Modifier.align(Alignment.TopEnd).padding(6.dp).size(26.dp), 1.1f, onClick = onRemove) {
                    Box(Modifier.fillMaxSize().background(Tokens.scrimStrong), contentAlignment = Alignment.Center) {
                        Text("✕", color = Color.White, fontSize = 12.sp)
                    }
                }
            }
        }
        // The name sits outside the focus surface, so it does not scale with the card.
        Text(item.title, color = Tokens.text1, style = Type.cardTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** While [focused], [action] (when there is one) is the remote's Menu action. */
@Composable
private fun MenuActionWhileFocused(focused: Boolean, action: (() -> Unit)?) {
    // One remembered object per call site. It is passed to both the set and the clear call for
    // this card's menu action.
    val token = remember { Any() }
    // Holds the newest action, so a fresh lambda on recomposition is used without restarting the
    // effect. The effect keys only on whether an action exists.
    val latest by rememberUpdatedState(action)
    // Restarts when focus or the presence of an action changes. onDispose clears the registration
    // before each restart and when the card leaves the composition.
    DisposableEffect(focused, action != null) {
        // The registered lambda reads latest at invoke time; the safe call covers an action that
        // is null by then.
        if (focused && action != null) TvInput.setFocusedMenuAction(token) { latest?.invoke() }
        onDispose { TvInput.clearFocusedMenuAction(token) }
    }
}

/**
 * A channel tile: its logo (or initials on the channel colour) in a 16:9 box, its name and what
 * is on now. [compact] draws the smaller tile.
 */
@Composable
fun ChannelCard(channel: Channel, onClick: (Channel) -> Unit, compact: Boolean = false, modifier: Modifier = Modifier) {
    // FocusSurface clips the whole tile to this 14dp-cornered shape.
    val shape = RoundedCornerShape(14.dp)
    FocusSurface(shape, modifier, onClick = { onClick(channel) }) {
        // Compact tiles use 8dp of inner padding instead of 10dp.
        Column(Modifier.fillMaxWidth().background(Tokens.bg1).padding(if (compact) 8.dp else 10.dp)) {
            // The 16:9 box takes the channel's ARGB colour. The initials are drawn first and the
            // logo above them.
            Box(
                Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(10.dp)).background(Color(channel.colorArgb)),
                contentAlignment = Alignment.Center,
            ) {
                Text(channel.initials, color = Tokens.white, fontSize = if (compact) 13.sp else 16.sp, fontWeight = FontWeight.ExtraBold)
                // With a null or blank logoUrl, RemoteImage composes nothing and the initials show
                // on the channel colour. With a URL, the logo's bg0 backing covers them.
                ChannelLogo(channel.logoUrl, Modifier.fillMaxSize().background(Tokens.bg0).padding(8.dp))
            }
            Text(
                channel.name, modifier = Modifier.padding(top = 8.dp), color = Tokens.text1,
                fontSize = if (compact) 12.sp else 13.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // A blank now-line is dropped, so that tile is one text line shorter.
            if (channel.now.isNotBlank()) {
                Text(channel.now, color = Tokens.text2, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * A titled row of channel tiles; [first], when given, is attached to the first tile so a screen
 * can send focus into the row.
 */
@Composable
fun ChannelRow(title: String, channels: List<Channel>, onClick: (Channel) -> Unit, first: FocusRequester? = null) {
    // Read once here, it sets both the tile width and the spacing.
    val compact = LocalIsCompact.current
    Column {
        SectionHeader(title)
        // Horizontal padding lines the row up with the stage inset. Vertical FOCUS_GUTTER leaves
        // room for a tile that grows on focus.
        LazyRow(
            contentPadding = PaddingValues(stagePad(), FOCUS_GUTTER),
            horizontalArrangement = Arrangement.spacedBy(if (compact) 12.dp else 16.dp),
        ) {
            // Keys are channel ids, so item state follows a channel when the list reorders;
            // LazyRow rejects duplicate keys. Only index 0 gets the caller's requester.
            itemsIndexed(channels, key = { _, c -> c.id }) { i, c ->
                ChannelCard(
                    c, onClick, compact,
                    Modifier.width(if (compact) 150.dp else 190.dp)
                        .then(if (i == 0 && first != null) Modifier.focusRequester(first) else Modifier),
                )
            }
        }
    }
}

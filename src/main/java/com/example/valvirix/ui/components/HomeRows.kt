/*
 * Builds the horizontal shelves of a home screen: a section header with an optional tag and a
 * focusable "see all" action, poster rows of titles, and a shelf of live channel tiles. Every row
 * takes its side padding from stagePad() and uses FOCUS_GUTTER as vertical content padding, so
 * headers and cards line up. When a poster list is empty, or channels are still loading, a shimmer
 * placeholder row takes its place. Each row remembers a set of seen ids through
 * rememberEntranceSeen, and items whose id is in that set skip their entrance animation.
 * LocalIsCompact tightens spacing and sizes on compact layouts.
 */
package com.example.valvirix.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.example.valvirix.platformIsDesktop
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Title
import com.example.valvirix.i18n.tr
import com.example.valvirix.platform.platformImageUrl
import com.example.valvirix.ui.LocalIsCompact
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type
import kotlinx.coroutines.delay

/** Row header: the title, an optional tag pill and an optional "see all" action. */
@Composable
fun SectionHeader(title: String, tag: String? = null, onMore: (() -> Unit)? = null) {
    // The same stagePad() inset is used by the rows below, so the header text starts in line with
    // the first card.
    val horizontal = stagePad()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = horizontal, top = 0.dp, end = horizontal, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title group all the leftover width. The "see all" pill stays at the
        // end, and a long title ellipsizes instead of pushing the pill away.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                title,
                color = Tokens.white,
                style = Type.rowTitle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null or blank tag hides both the spacer and the pill. isNullOrBlank also
            // smart-casts tag to non-null for uppercase().
            if (!tag.isNullOrBlank()) {
                Spacer(Modifier.width(8.dp))
                // A 999.dp corner radius is larger than any pill height, so the ends are always
                // fully round.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(Tokens.accentSoft)
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        tag.uppercase(),
                        color = Tokens.accent,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                    )
                }
            }
        }
        if (onMore != null) {
            // Focusable "see all" pill; it fills with the accent while focused.
            val interaction = remember { MutableInteractionSource() }
            // The same interaction source goes to tvClickable, so focus reported there drives both
            // the fill and the ink colour below.
            val focused by interaction.collectIsFocusedAsState()
            // Clip comes before background so the accent fill is rounded. The padding comes after
            // tvClickable, so the clickable area includes the padding.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(Radius.s))
                    .background(if (focused) Tokens.accent else Color.Transparent)
                    .tvClickable(interaction, onMore)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The ink inverts to accentInk on the accent fill.
                val ink = if (focused) Tokens.accentInk else Tokens.text2
                Text(tr("act_see_all"), color = ink, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                com.example.valvirix.ui.components.AppIcon(com.example.valvirix.ui.components.AppIconKind.ChevronRight, tint = ink, size = 14.dp)
            }
        }
    }
}

@Composable
fun PosterRow(
    items: List<Title>,
    onOpen: (Title) -> Unit,
    onRemove: ((Title) -> Unit)? = null,
    onLongPress: ((Title) -> Unit)? = null,
    itemModifier: (Title) -> Modifier = { Modifier },
) {
    // An empty list is handled the same way as loading: the skeleton row is shown and nothing else
    // is composed.
    if (items.isEmpty()) {
        PosterSkeletonRow()
        return
    }
    val horizontal = stagePad()
    // Tracks which items already played their entrance animation.
    val seen = rememberEntranceSeen<String>()
    // PaddingValues(horizontal, FOCUS_GUTTER) sets the side inset from stagePad() and a vertical
    // inset of FOCUS_GUTTER above and below the cards.
    LazyRow(
        contentPadding = PaddingValues(horizontal, FOCUS_GUTTER),
        horizontalArrangement = Arrangement.spacedBy(if (LocalIsCompact.current) 12.dp else 16.dp),
    ) {
        // The list index becomes the card's animationSlot, and a card is eligible to animate only
        // when its id is not in seen. The optional callbacks are wrapped to bind this item, so
        // TitleCard gets null when no handler was given. Adornments are turned off on compact
        // layouts.
        itemsIndexed(items) { index, item ->
            TitleCard(
                item = item,
                onClick = { onOpen(item) },
                animationSlot = index,
                animationEligible = item.id !in seen,
                onRemove = onRemove?.let { r -> { r(item) } },
                onLongPress = onLongPress?.let { l -> { l(item) } },
                adornments = !LocalIsCompact.current,
                modifier = itemModifier(item),
            )
        }
    }
}

@Composable
fun PosterSkeletonRow() {
    val horizontal = stagePad()
    val compact = LocalIsCompact.current
    LazyRow(
        contentPadding = PaddingValues(horizontal, FOCUS_GUTTER),
        horizontalArrangement = Arrangement.spacedBy(if (compact) 12.dp else 16.dp),
    ) {
        // Compact layouts get 3 placeholders 124.dp wide and others get 6 at 168.dp. The 2:3 ratio
        // makes them poster-shaped, so 168.dp wide gives 252.dp tall.
        items(if (compact) 3 else 6) {
            ShimmerBox(modifier = Modifier.width(if (compact) 124.dp else 168.dp).aspectRatio(2f / 3f))
        }
    }
}

// LIVE horizontal shelf
@Composable
fun LiveChannelRow(
    channels: List<Channel>,
    loading: Boolean,
    onClick: (Channel) -> Unit,
) {
    val horizontal = stagePad()
    // With no channels, the row shows six 16:9 shimmers while loading. When not loading, it
    // renders nothing at all, and the shelf takes no space.
    if (channels.isEmpty()) {
        if (loading) {
            LazyRow(
                contentPadding = PaddingValues(horizontal, FOCUS_GUTTER),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) { items(6) { ShimmerBox(modifier = Modifier.width(150.dp).aspectRatio(16f / 9f)) } }
        }
        return
    }
    // Desktop gets wider cards with more room between them.
    val cardW = if (platformIsDesktop) 190.dp else 150.dp
    val seen = rememberEntranceSeen<String>()
    LazyRow(
        contentPadding = PaddingValues(horizontal, FOCUS_GUTTER),
        horizontalArrangement = Arrangement.spacedBy(if (platformIsDesktop) 16.dp else 12.dp),
    ) {
        itemsIndexed(channels) { index, ch ->
            var show by remember { mutableStateOf(ch.id in seen) }
            // Keyed on Unit, the effect runs once each time the item enters composition. An unseen
            // item waits index × 40 ms before showing, so index 5 appears after 200 ms, which
            // staggers the row left to right.
            LaunchedEffect(Unit) {
                if (!show) delay(index * 40L)
                show = true
            }
            // Visibility changes only alpha inside graphicsLayer, so hidden cards still take their
            // full width and the row does not shift as they appear.
            LiveChannelCard(
                channel = ch,
                modifier = Modifier.width(cardW).graphicsLayer { alpha = if (show) 1f else 0f },
                onClick = { onClick(ch) },
            )
        }
    }
}

/**
 * The live channel tile: a 16:9 logo thumbnail, a LIVE badge, then the channel name underneath.
 */
@Composable
private fun LiveChannelCard(channel: Channel, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // One shape is shared by FocusSurface and the border, so the focus surface and the outline
    // follow the same corners.
    val shape = RoundedCornerShape(14.dp)
    com.example.valvirix.ui.components.FocusSurface(shape, modifier, onClick = onClick) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Tokens.bg1)
                .border(1.dp, Tokens.line, shape)
                .padding(10.dp),
        ) {
            // The Box centres the logo or initials. The LIVE badge overrides this with its own
            // TopStart alignment.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Tokens.bg0),
                contentAlignment = Alignment.Center,
            ) {
                val logo = channel.logoUrl
                // When there is no usable logo, a 44.dp square in the channel's colorArgb shows
                // its initials instead.
                if (!logo.isNullOrBlank()) {
                    // Show the channel's real logo; centred + fully visible (no hard crop).
                    AsyncImage(
                        model = platformImageUrl(logo),
                        contentDescription = channel.name,
                        modifier = Modifier.fillMaxSize().padding(8.dp),
                        contentScale = ContentScale.Fit,
                    )
                } else {
                    Box(Modifier.size(44.dp).clip(RoundedCornerShape(Radius.s)).background(Color(channel.colorArgb)), contentAlignment = Alignment.Center) {
                        Text(channel.initials, color = Tokens.white, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                    }
                }
                // The badge is declared after the logo, so it draws on top. The outer
                // padding(6.dp) comes before clip, which insets the translucent pill from the
                // thumbnail's corner.
                Row(
                    modifier = Modifier.align(Alignment.TopStart).padding(6.dp)
                        .clip(RoundedCornerShape(999.dp)).background(Color.Black.copy(alpha = 0.55f))
                        .padding(horizontal = 6.dp, vertical = 3.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.size(5.dp).clip(CircleShape).background(Tokens.danger))
                    Spacer(Modifier.width(4.dp))
                    Text("LIVE", color = Color.White, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(8.dp))
            // The name is kept to one line and ellipsized, so every tile has the same height.
            Text(channel.name, color = Tokens.text1, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

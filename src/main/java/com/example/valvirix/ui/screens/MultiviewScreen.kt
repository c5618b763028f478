/*
 * Multiview: shows up to four saved channels in a 2×2 grid of live player surfaces, next to a list
 * of every channel. Session.multiviewSlots holds the layout and is rewritten on each pick. A
 * remembered target index names the slot the next pick fills and advances after each pick. The
 * target never points past the first empty slot, so the saved list has no gaps.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Channel
import com.example.valvirix.player.PlayerSurface
import com.example.valvirix.player.rememberPlayer
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.components.stagePad
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

// Channels shown at once.
private const val MULTIVIEW_SLOTS = 4

/**
 * Four channels at once in a 2×2 grid, with a channel list beside it. Picking a slot and then a
 * channel puts the channel there (the layout is kept for next time); picking the chosen slot
 * again plays its channel full screen ([onPlay]).
 */
@Composable
fun MultiviewScreen(onBack: () -> Unit, onPlay: (Channel) -> Unit) {
    val repo = Session.repository
    val channels by produceState(emptyList<Channel>(), repo) {
        // "All Channels" is requested from the current repository; a failure leaves the list
        // empty, and a new repository reloads it.
        value = runCatching { repo.channels("All Channels") }.getOrDefault(emptyList())
    }
    // target stays within 0..3 and never exceeds the number of filled slots.
    var target by remember { mutableIntStateOf(0) }
    val slots = Session.multiviewSlots
    // The lambda is rebuilt whenever target changes, so it always writes the current slot; that
    // also rebuilds the list item below, which is remembered on pick.
    val pick = remember(target) {
        { c: Channel ->
            val now = Session.multiviewSlots
            // A filled target is replaced in place; a target equal to the size appends. Example:
            // with two channels and target 2, the pick becomes the third slot.
            Session.multiviewSlots = if (target < now.size) now.toMutableList().also { it[target] = c } else now + c
            // Moves to the next slot, capped at the last slot and at the new size. Example:
            // replacing slot 0 of four moves to 1, while filling slot 3 keeps the target at 3.
            target = (target + 1).coerceAtMost(MULTIVIEW_SLOTS - 1).coerceAtMost(Session.multiviewSlots.size)
        }
    }
    Row(Modifier.fillMaxSize().padding(start = stagePad(), top = 24.dp, end = stagePad(), bottom = 24.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
        Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                BrowseChip("‹ " + trOr("common_back", "Back"), false, onBack)
                Text(trOr("live_multiview", "Multiview"), color = Tokens.white, style = Type.screenTitle)
            }
            // Two rows of two; i = row * 2 + col numbers the slots 0..3 left to right and top to
            // bottom.
            for (row in 0 until MULTIVIEW_SLOTS / 2) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    for (col in 0 until 2) {
                        val i = row * 2 + col
                        MultiviewSlot(slots.getOrNull(i), i == target, Modifier.weight(1f)) {
                            val c = slots.getOrNull(i)
                            // The first tap on a slot selects it and a second tap on the same
                            // filled slot plays it full screen. A tap on an empty slot selects the
                            // first empty one instead: with one channel saved, tapping slot 3 sets
                            // target 1.
                            if (i == target && c != null) onPlay(c) else target = i.coerceAtMost(slots.size)
                        }
                    }
                }
            }
        }
        // The list's size is read here, with the item built on it: the lazy list reads its content
        // later, when a state read inside it could already hold a newer list than the item.
        val list = channels
        // Rebuilt when the list or the pick lambda changes, so rows never call an outdated pick.
        val item = remember(list, pick) { MultiviewChannelItem(list, pick) }
        LazyColumn(Modifier.width(320.dp).fillMaxHeight(), contentPadding = PaddingValues(bottom = 24.dp)) {
            items(list.size) { i -> item(this, i) }
        }
    }
}

/**
 * Each filled slot creates its own player through rememberPlayer, so up to four streams play at
 * once; an empty slot shows only the prompt. The accent border marks the target slot.
 */
@Composable
private fun MultiviewSlot(channel: Channel?, chosen: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val shape = RoundedCornerShape(Radius.m)
    FocusSurface(shape, modifier.aspectRatio(16f / 9f).border(2.dp, if (chosen) Tokens.accent else Color.Transparent, shape), 1.02f, onClick = onClick) {
        Box(Modifier.fillMaxSize().background(Tokens.bg1), contentAlignment = Alignment.Center) {
            val url = channel?.streamUrl
            if (url != null) PlayerSurface(rememberPlayer(url, true), Modifier.fillMaxSize())
            Text(
                channel?.name ?: trOr("mv_pick", "Pick a channel"),
                Modifier.align(Alignment.BottomStart).padding(8.dp),
                color = Tokens.white, style = Type.meta, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/*
 * Renders one lazy-list picker row for the channel at a given index, with invoke run once per
 * index against the stored list. A remembered interaction source is read for focus, which picks
 * the border colour, and is also handed to tvClickable along with the pick callback.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.valvirix.domain.Channel
import com.example.valvirix.ui.components.tvClickable
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/** Tap-to-assign picker row: shows the channel number and name, outlines itself while focused
 *  and hands the channel to [onPick] on click. */
class MultiviewChannelItem(
    private val items: List<Channel>,
    private val onPick: (Channel) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Indexes directly, so an index outside 0 until items.size throws
        // IndexOutOfBoundsException.
        val c = items[index]
        val shape = RoundedCornerShape(Radius.s)
        // Remembered so the same source survives recomposition; a fresh one each pass would drop
        // the collected focus state.
        val interaction = remember { MutableInteractionSource() }
        // Turns true while the row holds focus and recomposes it, so the border switches to the
        // focus ring.
        val focused by interaction.collectIsFocusedAsState()
        // Modifier order matters: the bottom padding comes before clip and background, so the 8dp
        // gap stays unfilled, and the inner padding comes last, so content is inset within the
        // clickable area.
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp).clip(shape)
                .background(Tokens.materialFill)
                .border(1.dp, if (focused) Tokens.focusRing else Color.Transparent, shape)
                .tvClickable(interaction) { onPick(c) }
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed 34dp width keeps names lined up across rows whatever the number's digit
            // count.
            Text(c.number.toString(), color = Tokens.text3, style = Type.numericCaption,
                modifier = Modifier.width(34.dp))
            Text(c.name, color = Tokens.white, fontSize = 15.sp, fontWeight = FontWeight.Medium,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

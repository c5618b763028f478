/*
 * Draws one channel row in a lazy list, showing its number and name, with accent fill and text
 * when its index equals currentIndex. The selected row also carries the caller's FocusRequester,
 * and clicking any row passes its index to onPick. A remembered interaction source tracks focus,
 * so an unselected row that has focus gets a focus-ring border.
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.domain.Channel
import com.example.valvirix.ui.components.tvClickable
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * Holds the channel list, the selected index, the focus requester and the pick callback; invoke
 * draws the row at a given index from them.
 */
internal class ChannelPickerItemContent(
    private val items: List<Channel>,
    private val currentIndex: Int,
    private val currentFocus: FocusRequester,
    private val onPick: (Int) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Reads items directly, so index must be in 0 until items.size.
        val c = items[index]
        val selected = index == currentIndex
        val shape = RoundedCornerShape(Radius.s)
        // Remembered per item so it survives recomposition; the same source goes to tvClickable
        // and feeds the focused state that picks the border.
        val interaction = remember { MutableInteractionSource() }
        // Only the selected row attaches currentFocus, so requesting that focus lands on the
        // current channel's row.
        val rowFocus = if (selected) Modifier.focusRequester(currentFocus) else Modifier
        val focused by interaction.collectIsFocusedAsState()
        // Modifier order matters: the bottom padding sits outside the clip, so the 8dp gap gets no
        // fill, and the last padding lies inside the clipped, clickable background.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp)
                .clip(shape)
                .then(rowFocus)
                // Left/right key presses never move focus out of a row
                .focusProperties {
                    left = FocusRequester.Cancel
                    right = FocusRequester.Cancel
                }
                .background(if (selected) Tokens.accentSoft else Tokens.materialFill)
                .border(
                    1.dp,
                    when {
                        // Selection wins over focus: a focused row at currentIndex keeps the
                        // accent border, not the focus ring.
                        selected -> Tokens.accent
                        focused -> Tokens.focusRing
                        else -> Color.Transparent
                    },
                    shape,
                )
                .tvClickable(interaction, onClick = { onPick(index) })
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed 34dp width keeps names lined up whatever the number's digit count.
            Text(
                text = c.number.toString(),
                modifier = Modifier.width(34.dp),
                color = Tokens.text3,
                style = Type.numericCaption,
            )
            Text(
                text = c.name,
                color = if (selected) Tokens.accent else Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.example.valvirix.platform.SystemBackHandler
import com.example.valvirix.ui.components.closeOnBackKey
import com.example.valvirix.ui.components.keepFocusInside
import com.example.valvirix.ui.components.notARemoteStop
import com.example.valvirix.ui.components.tvClickable
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

// This file holds part of the settings screen's top-level functions. This part
// defines FavShareCard, a full-screen scrim with a centred card that hosts
// the given content and dismisses when the scrim or back is pressed.
@Composable
private fun FavShareCard(
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Back is handled both here and by closeOnBackKey on the scrim, and both paths call onDismiss.
    // This handler stays enabled for as long as the card is shown.
    SystemBackHandler(enabled = true) { onDismiss() }
    val scrimSrc = remember { MutableInteractionSource() }
    Box(
        Modifier.fillMaxSize().background(Tokens.scrimStrong)
            .closeOnBackKey(onDismiss)
            .notARemoteStop()
            .tvClickable(scrimSrc) { onDismiss() },
        contentAlignment = Alignment.Center,
    ) {
        // One shape is shared by clip and border so the border follows the clipped corners
        // exactly.
        val shape = RoundedCornerShape(Radius.L)
        // The card gets its own interaction source so that pressing it never shows as a press on
        // the scrim behind it.
        val cardSrc = remember { MutableInteractionSource() }
        // The card is capped at 460dp wide and centred by the Box.
        Column(
            Modifier.widthIn(max = 460.dp).clip(shape)
                .background(Brush.verticalGradient(listOf(Tokens.bg1, Tokens.bg1.copy(alpha = 0.97f))))
                .border(1.dp, Tokens.materialLine, shape)
                .keepFocusInside()
                .notARemoteStop()
                // Swallows clicks so they don't reach the dismissing scrim.
                .tvClickable(cardSrc, {})
                .padding(26.dp),
            content = content,
        )
    }
}

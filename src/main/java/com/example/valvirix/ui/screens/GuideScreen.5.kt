package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.ui.theme.Tokens
import com.example.valvirix.ui.theme.Type

/**
 * Width comes from the caller while height fills the row, and focus lets the caller move focus
 * onto this cell.
 */
@Composable
private fun ProgCell(
    title: String,
    time: String,
    width: Dp,
    now: Boolean,
    pct: Float,
    focus: FocusRequester,
    description: String = "",
    onClick: () -> Unit,
) {
    // Box children are painted in order, so the background must come first or it would cover the
    // marker and text drawn after it.
    FocusSurface(
        onClick = onClick,
        modifier = Modifier.width(width).fillMaxHeight().focusRequester(focus),
    ) { focused ->
        Box(
            Modifier.fillMaxSize()
                .background(Tokens.bg2)
        )
        // Red marker on the left edge of the programme airing now
        if (now) Box(Modifier.fillMaxHeight().width(3.dp).background(Tokens.danger))
        // The 14dp padding keeps the text clear of the 3dp marker.
        Column(Modifier.align(Alignment.CenterStart).padding(horizontal = 14.dp)) {
            Text(
                title,
                color = Tokens.white,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // While focused, the description replaces the time line if there is one
            Text(
                if (focused && description.isNotBlank()) description else time,
                color = Tokens.text3,
                fontSize = 12.sp,
                maxLines = if (focused && description.isNotBlank()) 2 else 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The NOW tag and progress bar appear only for the airing programme, so pct has no effect
        // when now is false.
        if (now) {
            Text(
                "NOW",
                Modifier.align(Alignment.TopEnd).padding(6.dp),
                color = Tokens.danger,
                style = Type.overline
            )
            // Progress bar of the running programme
            Box(
                Modifier.align(Alignment.BottomStart).fillMaxWidth().height(3.dp)
                    .background(Color(0x29FFFFFF))
            ) {
                // pct is clamped so a value outside 0 to 1 draws an empty or full bar, e.g. 1.4
                // fills the whole width.
                Box(
                    Modifier.fillMaxHeight().fillMaxWidth(pct.coerceIn(0f, 1f))
                        .background(Tokens.white)
                )
            }
        }
    }
}

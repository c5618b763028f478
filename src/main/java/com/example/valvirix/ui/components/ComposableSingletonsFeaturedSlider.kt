/*
 * Holds one shared composable lambda that draws the play badge: an accent-coloured row with a play
 * icon, a 6 dp gap and the bold translated "act_play" label. The private content lambda does the
 * drawing, and playBadge wraps it once with composableLambdaInstance, so callers in a BoxScope
 * reuse a single instance instead of building a new lambda each time.
 */
package com.example.valvirix.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.i18n.tr
import com.example.valvirix.ui.theme.Tokens

internal object ComposableSingletonsFeaturedSliderKt {

    // "Play" badge drawn inside the focus surface
    private val playBadgeContent: @Composable BoxScope.(Boolean) -> Unit = {
        Row(
            modifier = Modifier
                .background(Tokens.accent)
                .padding(
                    horizontal = 18.dp,
                    vertical = 9.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icon and label both use Tokens.accentInk so they stand out against the Tokens.accent
            // background set on the row.
            AppIcon(
                icon = AppIconKind.Play,
                size = 16.dp,
                tint = Tokens.accentInk
            )
            Spacer(
                modifier = Modifier
                    .width(6.dp)
            )
            // The label is looked up through tr at composition time, so it shows whatever tr
            // returns for "act_play".
            Text(
                text = tr("act_play"),
                color = Tokens.accentInk,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    /**
     * composableLambdaInstance returns a ComposableLambda, so the cast restores the plain function
     * type and the suppression silences the unchecked-cast warning.
     */
    @Suppress("UNCHECKED_CAST")
    internal val playBadge: @Composable BoxScope.(Boolean) -> Unit = composableLambdaInstance(
        -1111841255, false,
        playBadgeContent,
    ) as @Composable BoxScope.(Boolean) -> Unit
}

/*
 * Three small components for actions and labels. PillButton and SmallAction each keep one
 * remembered MutableInteractionSource. They read focus from it to pick their fill and text
 * colours, and pass the same source to the click modifier, so the focus that the styling reads is
 * the focus the click handling produces. MetaChip is a static label with no focus or click
 * handling.
 */
package com.example.valvirix.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

/**
 * Pill-shaped action button. [primary] fills it with the accent; the others are glass. Focus
 * turns a glass pill white and rings a primary one. A disabled pill is dimmed, can still take
 * focus, and ignores clicks.
 */
@Composable
fun PillButton(
    label: String,
    primary: Boolean = false,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Remembered so the same source survives recomposition; a new source on each pass would drop
    // the focus interactions, and focused would read false again.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(Radius.pill)
    // Primary is tested before focus, so a focused primary pill keeps its accent fill and shows
    // focus only through the ring drawn below. A focused glass pill turns white.
    val fill = when {
        primary -> Tokens.accent
        focused -> Tokens.white
        else -> Tokens.materialFillStrong
    }
    // Follows the same branch order as fill, so the text always matches its background: accentInk
    // on accent, bg0 on white, text0 on glass.
    val ink = when {
        primary -> Tokens.accentInk
        focused -> Tokens.bg0
        else -> Tokens.text0
    }
    // Alpha comes first, so a disabled pill dims as a whole, border included. Clip comes before
    // background, so the fill is rounded. A disabled pill uses plain focusable with the same
    // interaction source: its focus look still works, but it has no click and no tvClickable
    // registration.
    Box(
        modifier
            .alpha(if (enabled) 1f else 0.5f)
            .clip(shape)
            .background(fill)
            .border(2.dp, if (focused && primary) Tokens.focusRing else Color.Transparent, shape)
            .then(
                if (enabled) Modifier.tvClickable(interaction, onClick)
                else Modifier.focusable(interactionSource = interaction)
            )
            .padding(horizontal = 22.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Kept to one line with an ellipsis, so a long label cannot make the pill taller.
        Text(label, color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Small text action for list rows; [danger] draws it in the danger colour. Focus fills it.
 */
@Composable
fun SmallAction(text: String, danger: Boolean = false, onClick: () -> Unit) {
    // Remembered for the same reason as in PillButton; tvClickable below writes focus into this
    // source.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(Radius.s)
    // The unfocused text colour; focus overrides it at the Text call.
    val tone = if (danger) Tokens.danger else Tokens.text1
    // Unlike PillButton there is no enabled flag; this action is always clickable.
    Box(
        Modifier
            .clip(shape)
            .background(
                when {
                    // A focused danger action fills with the danger colour and switches its text
                    // to white. A focused plain action fills white with bg0 text.
                    focused -> if (danger) Tokens.danger else Tokens.white
                    // An unfocused danger action gets the soft danger fill under danger-coloured
                    // text.
                    danger -> Tokens.dangerSoft
                    else -> Tokens.materialFill
                }
            )
            .tvClickable(interaction, onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Single line with no overflow setting, so a long label is cut off by the layout rather
        // than ellipsized.
        Text(
            text,
            color = if (focused) (if (danger) Color.White else Tokens.bg0) else tone,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

/**
 * Small label chip for a title's facts (year, rating, runtime…).
 */
@Composable
fun MetaChip(text: String, modifier: Modifier = Modifier) {
    // Clip and border share one rounded shape, so the 1dp line follows the corners.
    Box(
        modifier
            .clip(RoundedCornerShape(Radius.s))
            .background(Tokens.materialFill)
            .border(1.dp, Tokens.materialLine, RoundedCornerShape(Radius.s))
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) {
        // One line, medium weight, always in text1; the chip has no focus or click behaviour.
        Text(text, color = Tokens.text1, fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1)
    }
}

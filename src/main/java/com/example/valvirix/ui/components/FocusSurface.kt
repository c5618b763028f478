package com.example.valvirix.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.valvirix.platform.TvInput
import com.example.valvirix.ui.theme.Motion
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens

/**
 * The app's focusable, clickable surface for remote and pointer alike: it grows to [focusScale]
 * and draws the focus ring while focused, and OK/Enter or a click runs [onClick]. [content] is
 * told whether the surface is focused.
 */
@Composable
fun FocusSurface(
    shape: Shape = RoundedCornerShape(Radius.m),
    modifier: Modifier = Modifier,
    focusScale: Float = 1.05f,
    borderWidth: Dp = 0.dp,
    focusBorderWidth: Dp = 2.dp,
    onClick: () -> Unit,
    content: @Composable BoxScope.(focused: Boolean) -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val scale by animateFloatAsState(if (focused) focusScale else 1f, Motion.focusSpec(), label = "focusScale")
    val ringWidth = if (focused) focusBorderWidth else borderWidth
    Box(
        modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(shape)
            .tvClickable(interaction, onClick)
            .then(
                if (ringWidth > 0.dp) Modifier.border(ringWidth, if (focused) Tokens.focusRing else Tokens.line, shape)
                else Modifier
            ),
    ) {
        content(focused)
    }
}

/**
 * Clickable without a ripple, for remote and pointer alike: focusable, a click or OK/Enter on the
 * focused element runs [onClick], and while focused it is the action that [TvInput] activates.
 * The caller reads the focus state from [interactionSource] to draw its own focus look.
 */
fun Modifier.tvClickable(interactionSource: MutableInteractionSource, onClick: () -> Unit): Modifier = composed {
    val focused by interactionSource.collectIsFocusedAsState()
    RegisterFocusedAction(focused, onClick)
    clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
}

/**
 * While [active], registers [action] as the focused element's activation with [TvInput]; the
 * registration is cleared when [active] turns false or the caller leaves the composition.
 */
@Composable
fun RegisterFocusedAction(active: Boolean, action: () -> Unit) {
    val token = remember { Any() }
    val latest by rememberUpdatedState(action)
    DisposableEffect(active) {
        if (active) TvInput.setFocusedAction(token) { latest() }
        onDispose { TvInput.clearFocusedAction(token) }
    }
}

/**
 * D-pad arrows that reach this element (its children did not consume them) move focus to the
 * neighbour in that direction.
 */
fun Modifier.dpadFocusArrows(): Modifier = composed {
    val focusManager = LocalFocusManager.current
    onKeyEvent { e ->
        if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
        val dir = when (e.key) {
            Key.DirectionUp -> FocusDirection.Up
            Key.DirectionDown -> FocusDirection.Down
            Key.DirectionLeft -> FocusDirection.Left
            Key.DirectionRight -> FocusDirection.Right
            else -> return@onKeyEvent false
        }
        focusManager.moveFocus(dir)
    }
}

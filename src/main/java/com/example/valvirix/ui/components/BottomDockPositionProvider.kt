/*
 * Places a popup centred horizontally at the bottom of the window, a fixed pixel margin above the
 * bottom edge.
 */
package com.example.valvirix.ui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Bottom-anchored, horizontally centred dock.
 */
class BottomDockPositionProvider(
    private val bottomMarginPx: Int
) : PopupPositionProvider {

    /**
     * Ignores anchorBounds and layoutDirection, so the position depends only on the window size
     * and the popup size.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        // For example, a 1920-wide window and a 600-wide popup give x = 660; clamping at zero pins
        // an oversized popup to the left edge.
        val x = ((windowSize.width - popupContentSize.width) / 2).coerceAtLeast(0)
        // For example, height 1080, popup 200 and margin 48 give y = 832.
        val y = (windowSize.height - popupContentSize.height - bottomMarginPx).coerceAtLeast(0)
        return IntOffset(x, y)
    }
}

package com.example.valvirix.player

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToDown
import java.awt.MouseInfo
import java.awt.Window
import kotlin.math.abs

/** Moves the window by dragging: the pointer delta is taken in screen
 * coordinates, so it stays stable while the window itself moves. */
suspend fun AwaitPointerEventScope.dragWindow(window: Window) {
    while (true) {
        val down = awaitPointerEvent(PointerEventPass.Initial).changes
            .firstOrNull { it.changedToDown() } ?: continue
        // The start is read in screen coordinates from AWT, because event positions are
        // window-relative and shift as the window moves.
        val pointerStart = MouseInfo.getPointerInfo()?.location ?: continue
        val windowStart = window.location
        // A plain click must reach the button underneath - moving requires real
        // movement (threshold against jitter), only then the
        // pointer event is eaten.
        var moved = false
        while (true) {
            val change = awaitPointerEvent(PointerEventPass.Initial).changes
                .firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) break
            val pointer = MouseInfo.getPointerInfo()?.location ?: break
            val dx = pointer.x - pointerStart.x
            val dy = pointer.y - pointerStart.y
            // Under 3 px on both axes nothing is consumed. After the first move the threshold no
            // longer applies.
            if (!moved && abs(dx) < 3 && abs(dy) < 3) continue
            moved = true
            change.consume()
            // With a start at 100,200 and dx 10, dy 0, the window goes to 110,200.
            window.setLocation(windowStart.x + dx, windowStart.y + dy)
        }
    }
}

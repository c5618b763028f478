package com.example.valvirix.ui.screens

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.valvirix.data.Session
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Programme
import com.example.valvirix.domain.Title
import com.example.valvirix.platform.formatClockTime
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.nav.catchUpTitle
import com.example.valvirix.ui.theme.Radius
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Null, zero or negative epochs render as an empty string instead of a clock time.
 */
private fun fmtTime(epochSec: Long?): String = if (epochSec != null && epochSec > 0) formatClockTime(epochSec) else ""

@Composable
private fun ProgCell(
    title: String, time: String, width: Dp, now: Boolean = false, pct: Float = 0f,
    focus: FocusRequester? = null, description: String = "", onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(Radius.s)
    FocusSurface(
        shape,
        Modifier
            .width(width)
            .height(72.dp)
            .then(if (focus != null) Modifier.focusRequester(focus) else Modifier),
        1.03f,
        onClick = onClick,
    ) { focused -> progCellContent(now, title, description, time, pct, this, focused) }
}

// Resolves a timeshift stream for a past programme and opens it; failures are ignored.
private fun playCatchUp(scope: CoroutineScope, onOpenTitle: (Title, String) -> Unit, c: Channel, p: Programme) {
    scope.launch {
        // Seconds are truncated to whole minutes, with a floor of one. For example, 1800 s gives
        // 30, while 45 s gives 0 and so becomes 1; an end before the start also gives 1.
        val durMin = (((p.end - p.start) / 60).toInt()).coerceAtLeast(1)
        // A null URL ends the coroutine just like a thrown error, so onOpenTitle never runs.
        val tsUrl = runCatching { Session.repository.timeshiftUrl(c.id, p.start, durMin) }.getOrNull() ?: return@launch
        onOpenTitle(catchUpTitle(c, p, tsUrl), c.name + " · " + p.title)
    }
}

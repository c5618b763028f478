package com.example.valvirix.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.exitApp
import com.example.valvirix.platform.SystemBackHandler
import com.example.valvirix.ui.screens.trOr
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import kotlinx.coroutines.delay

/**
 * Double-press-back-to-close. The first press arms a two-second window (and a
 * "press back again to close" hint surfaces); a second press inside that
 * window closes the app through the per-platform [exitApp] hook.
 *
 * Returns true while the confirm window is armed and handling is enabled.
 */
@Composable
fun rememberBackToClose(enabled: Boolean = true): Boolean {
    var armed by remember { mutableStateOf(false) }
    // Keyed on armed, so each arming starts a fresh two-second timer, and resetting to false
    // restarts the effect as a no-op. A second press inside the window exits, so the timer is
    // never extended.
    LaunchedEffect(armed) {
        if (armed) {
            delay(2_000)
            armed = false
        }
    }
    // With enabled false, back presses are not intercepted and never arm or exit.
    SystemBackHandler(enabled) {
        if (armed) {
            exitApp()
        } else {
            armed = true
        }
    }
    // When disabled, armed can still be true until its timer runs out. Masking it with enabled
    // keeps the hint hidden in that case.
    return armed && enabled
}

/**
 * Floating toast-style pill that appears when [rememberBackToClose] arms.
 * Placed within its parent via a [Modifier] passed by the caller.
 */
@Composable
fun BackToCloseHint(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(Radius.s))
            .background(Tokens.bg2)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = trOr("gen_back_to_close", "Press back again to close"),
            color = Tokens.white,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Convenience: wraps top-level content with back-to-close handling. While
 * armed, the "press back to close" hint docks at the bottom of the area.
 */
@Composable
fun BackToCloseScaffold(
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    val armed = rememberBackToClose(enabled)
    // safeDrawingPadding keeps the docked hint clear of system bars and cutouts.
    Box(modifier = Modifier.fillMaxSize().safeDrawingPadding()) {
        // Content is composed first so the hint draws above it.
        content()
        if (armed) {
            BackToCloseHint(
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 40.dp),
            )
        }
    }
}

/*
 * Draws a touch layer over the player that turns gestures into player and system changes, and
 * shows small HUDs for the results. A long press sets a boosted playback speed, and the earlier
 * speed comes back when the finger lifts. Taps and double-taps go to the caller's callbacks.
 * Vertical drags change screen brightness on the left half and volume on the right half. The
 * gesture handlers and the HUD drawing share Compose state: the hold flag, the two level values
 * and a counter that hides both level HUDs 850 ms after the last drag. A separate overlay shows a
 * focusable pill for unlocking a locked player.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.player.Player
import com.example.valvirix.player.ScreenBrightness
import com.example.valvirix.player.SystemVolume
import com.example.valvirix.ui.components.AppIcon
import com.example.valvirix.ui.components.AppIconKind
import com.example.valvirix.ui.components.FocusSurface
import com.example.valvirix.ui.theme.Radius
import com.example.valvirix.ui.theme.Tokens
import kotlinx.coroutines.delay

/**
 * Touch overlay for the player. Gestures:
 *  • long-press + hold → temporary playback speed boost
 *  • tap               → [onTap]
 *  • double-tap        → seek on the tapped half (or [onTap] on live channels without a duration)
 *  • vertical drag     → left half = screen brightness, right half = volume
 */
@Composable
fun PlayerGestureLayer(
    player: Player,
    live: Boolean,
    enabled: Boolean,
    onTap: (() -> Unit)? = null,
    onSeekTap: ((forward: Boolean) -> Unit)? = null,
    pendingSeekSeconds: Int = 0,
    modifier: Modifier = Modifier,
) {
    // True from the long press until the finger lifts; it shows the rate pill and makes endBoost
    // restore the speed only once per hold.
    var holding by remember { mutableStateOf(false) }
    // Null hides the brightness HUD; any other value is the fraction from 0 to 1 that it draws.
    var brightnessHud by remember { mutableStateOf<Float?>(null) }
    var volumeHud by remember { mutableStateOf<Float?>(null) }
    // Each increment restarts the effect below, which cancels the earlier pending delay, so the
    // HUDs hide 850 ms after the most recent drag ends rather than the first.
    var hudBump by remember { mutableIntStateOf(0) }

    LaunchedEffect(hudBump) {
        // The counter starts at 0, so the first composition starts no hide timer.
        if (hudBump > 0) {
            delay(850)
            brightnessHud = null
            volumeHud = null
        }
    }
    // speed to restore when a hold-to-boost ends; boost target rate
    val prevSpeed = remember { mutableFloatStateOf(1f) }
    // Held in state so the rate pill shows the exact speed that was applied.
    val boostSpeed = remember { mutableFloatStateOf(2f) }

    // Runs on every press release and every drag start, so the holding check matters: without it,
    // a plain tap would reset the speed to a stale prevSpeed.
    fun endBoost() {
        if (holding) {
            holding = false
            player.setSpeed(prevSpeed.floatValue)
        }
    }

    Box(modifier) {
        // When disabled, no gesture handlers are installed, but the HUDs below still draw from
        // their current state.
        if (enabled) {
            // Backdrop: long-press hold-to-boost, double-tap seek, up/down swipes.
            // onPress releases the hold the instant the last finger lifts.
            Box(
                Modifier
                    .fillMaxSize()
                    .pointerInput(live) {
                        // The key is live, so this block restarts and picks up a new live value;
                        // the onPress finally also covers a cancelled press.
                        detectTapGestures(
                            onLongPress = {
                                prevSpeed.floatValue = player.state.value.speed
                                boostSpeed.floatValue = boostSpeedFrom(prevSpeed.floatValue)
                                holding = true
                                player.setSpeed(boostSpeed.floatValue)
                            },
                            onPress = {
                                try { tryAwaitRelease() } finally { endBoost() }
                            },
                            onTap = { onTap?.invoke() },
                            onDoubleTap = { offset ->
                                when {
                                    // Live channels without a duration can't seek
                                    live && player.state.value.durationMs <= 0L -> onTap?.invoke()
                                    // Forward is chosen only when the tap lands strictly right of
                                    // centre. For example, on a 1000 px wide layer a tap at x 700
                                    // gives true, while a tap at x 500 gives false.
                                    onSeekTap != null -> onSeekTap.invoke(offset.x > size.width / 2f)
                                    else -> {}
                                }
                            },
                        )
                    }
                    // one-finger vertical swipe → brightness (left) / volume (right)
                    .pointerInput(Unit) {
                        // These variables live outside the detector, so they carry one drag's
                        // side, starting level and target from onDragStart to each onVerticalDrag;
                        // each drag start sets them again.
                        var leftSide = false
                        var startValue = 0f
                        // While false, drag moves change nothing. This happens when brightness
                        // can't be read.
                        var supported = false
                        var volIsSystem = false
                        detectVerticalDragGestures(
                            onDragStart = { offset ->
                                endBoost()
                                leftSide = offset.x < size.width / 2f
                                if (leftSide) {
                                    // A null reading turns off brightness control for this drag,
                                    // and no HUD is shown; the 0.5 fallback is then never used.
                                    val b = ScreenBrightness.current()
                                    supported = b != null
                                    startValue = b ?: 0.5f
                                    if (supported) brightnessHud = startValue
                                } else {
                                    // If the system volume can't be read, the player's own volume
                                    // is the starting point, and later moves call player.setVolume
                                    // instead of SystemVolume.set.
                                    val sysVol = SystemVolume.current()
                                    volIsSystem = sysVol != null
                                    startValue = sysVol ?: player.state.value.volume
                                    supported = true
                                    volumeHud = startValue
                                }
                            },
                            onDragEnd = { hudBump++ },
                            onDragCancel = { hudBump++ },
                            onVerticalDrag = { _, dragAmount ->
                                if (supported) {
                                    // drag up (negative y) increases, full screen height = 1.0
                                    startValue =
                                        (startValue - dragAmount / size.height).coerceIn(0f, 1f)
                                    // The level here has already been moved by dragAmount over the
                                    // layer height and clamped to the range 0 to 1. For example, a
                                    // drag of -100 px on a 2000 px tall layer raises 0.40 to 0.45.
                                    if (leftSide) {
                                        ScreenBrightness.set(startValue)
                                        brightnessHud = startValue
                                    } else {
                                        if (volIsSystem) SystemVolume.set(startValue) else player.setVolume(startValue)
                                        volumeHud = startValue
                                    }
                                }
                            },
                        )
                    },
            )
        }

        // ---- HUDs ----------------------------------------------------------
        if (pendingSeekSeconds != 0) {
            // A negative count already has its minus sign, so 10 gives "+10s" and -10 gives
            // "-10s". A count of 0 shows no pill.
            val label = if (pendingSeekSeconds > 0) "+${pendingSeekSeconds}s" else "${pendingSeekSeconds}s"
            HudPill(
                label,
                Modifier.align(if (pendingSeekSeconds > 0) Alignment.CenterEnd else Alignment.CenterStart)
                    .padding(horizontal = 48.dp),
            )
        }
        if (holding) {
            HudPill(formatBoostRate(boostSpeed.floatValue), Modifier.align(Alignment.TopCenter).padding(top = 40.dp))
        }
        // Stays on screen after the drag ends until the hudBump timer sets it back to null.
        brightnessHud?.let {
            VerticalLevelHud(
                icon = AppIconKind.Brightness,
                level = it,
                modifier = Modifier.align(Alignment.CenterStart).padding(start = 40.dp),
            )
        }
        volumeHud?.let {
            VerticalLevelHud(
                icon = AppIconKind.Volume,
                level = it,
                modifier = Modifier.align(Alignment.CenterEnd).padding(end = 40.dp),
            )
        }
    }
}

private fun formatBoostRate(rate: Float): String {
    // Whole rates drop the decimal: 2.0 gives "2×" and 1.5 gives "1.5×".
    return if (rate == rate.toInt().toFloat()) "${rate.toInt()}×" else "$rate×"
}

@Composable
private fun HudPill(text: String, modifier: Modifier) {
    // A translucent black pill behind white bold text; the caller's modifier decides where it
    // sits.
    Box(
        modifier
            .clip(RoundedCornerShape(Radius.pill))
            .background(Color(0xCC000000))
            .padding(horizontal = 20.dp, vertical = 12.dp),
    ) {
        Text(
            text,
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun VerticalLevelHud(icon: AppIconKind, level: Float, modifier: Modifier) {
    Box(
        modifier
            .clip(RoundedCornerShape(Radius.m))
            .background(Color(0xCC000000))
            .padding(14.dp),
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            AppIcon(icon, tint = Color.White, size = 18.dp)
            Box(
                Modifier
                    .padding(top = 10.dp)
                    .width(6.dp)
                    .height(120.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(Color(0x33FFFFFF)),
                contentAlignment = Alignment.BottomCenter,
            ) {
                // The track aligns its content to the bottom, so the fill grows upward. The clamp
                // keeps a level outside 0 to 1 from drawing past the track.
                Box(
                    Modifier
                        .width(6.dp)
                        .fillMaxHeight(level.coerceIn(0f, 1f))
                        .clip(RoundedCornerShape(3.dp))
                        .background(Tokens.accent),
                )
            }
            // The percentage is truncated, not rounded: 0.456 shows as "45".
            Text(
                "${(level * 100).toInt()}",
                color = Color.White,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}

/**
 * Lock/unlock affordance: a focusable pill at the top-centre that calls
 * [onUnlock] when clicked.
 */
@Composable
fun PlayerLockOverlay(onUnlock: () -> Unit) {
    // Claim focus when the locked overlay appears so the D-pad / OK key can
    // reach the unlock button.
    val unlockRequester = remember { FocusRequester() }
    // Runs once each time the overlay enters composition. runCatching throws away a failed focus
    // request, such as when the requester isn't attached yet.
    LaunchedEffect(Unit) { kotlin.runCatching { unlockRequester.requestFocus() } }
    Box(Modifier.fillMaxSize()) {
        FocusSurface(
            shape = RoundedCornerShape(Radius.pill),
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 40.dp).focusRequester(unlockRequester),
            focusScale = 1.06f,
            0.dp,
            3.dp,
            onClick = onUnlock,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppIcon(AppIconKind.Lock, tint = Tokens.text0, size = 18.dp)
                Text("  Locked — press to unlock", color = Tokens.text2, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

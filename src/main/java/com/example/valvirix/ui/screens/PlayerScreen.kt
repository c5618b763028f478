/*
 * Full-screen playback. PlayerScreen picks the active title from the zap list, the playlist or the
 * single title, and resolves its URL with playbackUrlFor. It then hands that URL to PlayerHub and
 * holds immersive landscape mode until it leaves. PlayerBody keeps the UI state (chrome
 * visibility, lock, picker, scrub preview) and wires keys, remote media keys, PiP transport and
 * progress recording to the same shared player. PlayerChrome, Scrubber, TracksMenu and the pickers
 * call the player directly; step moves the playlist or zap index by one, and the pickers set it
 * outright.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.valvirix.data.Session
import com.example.valvirix.data.playbackUrlFor
import com.example.valvirix.domain.Channel
import com.example.valvirix.domain.Title
import com.example.valvirix.platform.TvInput
import com.example.valvirix.platform.TvMediaKey
import com.example.valvirix.player.LocalSharedPlayer
import com.example.valvirix.player.MiniPlayerState
import com.example.valvirix.player.OsFullscreen
import com.example.valvirix.player.PipTransport
import com.example.valvirix.player.Player
import com.example.valvirix.player.PlayerCast
import com.example.valvirix.player.PlayerHub
import com.example.valvirix.player.PlayerImmersive
import com.example.valvirix.player.PlayerOrientation
import com.example.valvirix.player.PlayerPip
import com.example.valvirix.player.PlayerSurface
import com.example.valvirix.player.ResizeMode
import com.example.valvirix.player.SeekOnTapHandler
import com.example.valvirix.player.hideRevealAfterDelay
import com.example.valvirix.player.progressRecordingLoop
import com.example.valvirix.player.updatePipActions
import com.example.valvirix.ui.components.AppIcon
import com.example.valvirix.ui.components.AppIconKind
import com.example.valvirix.ui.nav.channelTitle
import com.example.valvirix.ui.theme.Tokens
import kotlinx.coroutines.flow.first

/**
 * Matches ids ending in season and episode numbers: "abc_s2e5" gives groups "2" and "5". Used for
 * the label and to group episodes in the picker.
 */
private val EPISODE_OF_ID = Regex("_s(\\d+)e(\\d+)$")
/**
 * Rates the speed button cycles through. A rate not in the list has indexOf -1, so it moves to the
 * first entry, 0.5.
 */
private val SPEEDS = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

/**
 * The full-screen player for a movie or an episode (with its [playlist]) or a live channel (with
 * its [zapList]). It points the app's shared player at the title's URL — a saved copy when there
 * is one — and draws it with the chrome, the gestures and the pickers.
 */
@Composable
fun PlayerScreen(
    title: Title,
    label: String? = null,
    onBack: () -> Unit,
    playlist: List<Title> = emptyList(),
    startIndex: Int = 0,
    resumeDirectly: Boolean = false,
    zapList: List<Channel> = emptyList(),
) {
    // Clamped into the playlist; an empty playlist gives 0. Example: a start of 7 in a playlist of
    // 3 becomes 2.
    var index by remember { mutableIntStateOf(startIndex.coerceIn(0, (playlist.size - 1).coerceAtLeast(0))) }
    // Starts on the channel whose id matches the title, else the first one; with no zap list the
    // index is 0 and channel is null.
    var zapIndex by remember { mutableIntStateOf(zapList.indexOfFirst { it.id == title.id }.coerceAtLeast(0)) }
    val channel = zapList.getOrNull(zapIndex)
    // A zap list takes precedence over a playlist, and a playlist over the single title.
    val active = when {
        channel != null -> channelTitle(channel)
        playlist.isNotEmpty() -> playlist[index]
        else -> title
    }
    // The caller's label is shown only for the starting title; other episodes get "S2 · E5" from
    // their id, or no label when the id doesn't match.
    val activeLabel = when {
        channel != null -> "${channel.name} · ${channel.number} · Live"
        index == startIndex -> label
        else -> EPISODE_OF_ID.find(active.id)?.let { "S${it.groupValues[1]} · E${it.groupValues[2]}" }
    }
    // Live turns off seeking, resume, speed and progress recording, and makes up and down zap.
    val live = channel != null || active.maturity == "LIVE" || active.badge == "LIVE"
    // Recomputed only when the id or the stream URL changes, not when the downloads change on
    // their own.
    val url = remember(active.id, active.streamUrl) { playbackUrlFor(active, Session.downloads, true) }
    // Zapping wraps around, so a zap list has both previous and next as soon as it holds two
    // channels; a playlist stops at its ends.
    val hasPrev = if (zapList.isNotEmpty()) zapList.size > 1 else index > 0
    val hasNext = if (zapList.isNotEmpty()) zapList.size > 1 else index < playlist.size - 1
    val step: (Int) -> Unit = { d ->
        if (zapList.isNotEmpty()) {
            // mod wraps negative steps: five channels, index 0 and d = -1 give 4.
            zapIndex = (zapIndex + d).mod(zapList.size)
            Session.recordLastChannel(zapList[zapIndex])
        } else {
            // Clamped, so stepping past either end of the playlist does nothing.
            index = (index + d).coerceIn(0, (playlist.size - 1).coerceAtLeast(0))
        }
    }

    // The full player takes over the shared engine from the mini player.
    LaunchedEffect(url) {
        // Runs again for each new URL, so zapping or moving to the next episode retargets the
        // shared engine.
        Session.miniPlayer = null
        PlayerHub.fullUrl = url
    }
    // Captured once, before PlayerBody installs its own handler, so that leaving can put back
    // whatever was installed before this screen.
    val prevMediaKeys = remember { TvInput.mediaKeyHandler }
    // Keyed on Unit: the mode is set once for the whole screen, not once per title.
    DisposableEffect(Unit) {
        PlayerImmersive.set(true)
        PlayerOrientation.setLandscape(true)
        onDispose {
            MediaKeyRestore(prevMediaKeys)
            PipClearOnDispose()
            ImmersiveAndOrientationReset()
            FullUrlReset()
        }
    }

    // The root box takes focus so its onKeyEvent receives remote and keyboard keys.
    val root = remember { FocusRequester() }
    Box(
        Modifier.fillMaxSize().background(Color.Black),
    ) {
        val player = LocalSharedPlayer.current
        // A blank URL means nothing to play. While LocalSharedPlayer provides no player yet, a
        // spinner shows.
        if (url.isBlank()) {
            PlayerMessage("This title has no stream to play.", onBack)
        } else if (player != null) {
            // A channel picked from the picker is recorded as the last channel, as step does when
            // zapping.
            PlayerBody(player, active, activeLabel, url, live, resumeDirectly, hasPrev, hasNext, step, onBack, root, playlist, index, { index = it }, zapList, zapIndex, { zapIndex = it; Session.recordLastChannel(zapList[it]) })
        } else {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = Tokens.accent)
        }
    }
}

/**
 * Draws one title on the shared player and owns the state that lasts while it plays. Chrome
 * visibility, lock, picker, scrub preview and resume offer all live here, and the effects below
 * tie them to the player.
 */
@Composable
private fun PlayerBody(
    player: Player,
    active: Title,
    label: String?,
    url: String,
    live: Boolean,
    resumeDirectly: Boolean,
    hasPrev: Boolean,
    hasNext: Boolean,
    step: (Int) -> Unit,
    onBack: () -> Unit,
    root: FocusRequester,
    playlist: List<Title>,
    index: Int,
    onPickIndex: (Int) -> Unit,
    zapList: List<Channel>,
    zapIndex: Int,
    onPickChannel: (Int) -> Unit,
) {
    // ps is a delegated local, so every read, including those inside lambdas called later, gets
    // the player's current state.
    val psState = player.state
    val ps by psState
    val chromeVisible = remember { mutableStateOf(true) }
    val dpadInput = remember { mutableStateOf(false) }
    // A change of chromeWakes is a key of the hide effect below and restarts its timer.
    val chromeWakes = remember { mutableIntStateOf(0) }
    val revealed = remember { mutableStateOf(true) }
    var locked by remember { mutableStateOf(false) }
    var picker by remember { mutableStateOf(false) }
    // -1 means no scrub preview is pending; 0 or more is the position shown before the seek is
    // committed.
    val previewMs = remember { mutableStateOf(-1L) }
    val repeatCount = remember { mutableIntStateOf(0) }
    val wake = { wakeChrome(dpadInput, chromeVisible, chromeWakes) }
    // requestFocus throws when the requester is not attached yet, so the failure is swallowed.
    LaunchedEffect(Unit) { runCatching { root.requestFocus() } }

    // Progress for Continue Watching: every 20 s while playing and once more on leaving.
    if (!live) {
        // Keyed on the player and the id, so each title gets its own recording loop.
        LaunchedEffect(player, active.id) { progressRecordingLoop(player, MiniPlayerState(active, label, url, false)) }
        DisposableEffect(player, active.id) {
            val scope = this
            // Records once when the title changes or the screen leaves; a null label is stored as
            // "".
            onDispose { progressRecordOnDispose(player, active, scope, label.orEmpty()) }
        }
    }
    // Resume where the title was left: at once when asked to, else offered in the chrome.
    val saved = remember(active.id) {
        // A saved position of 5 s or less counts as none (4 000 ms gives null), and live titles
        // never resume.
        if (live) null else Session.watchEntries.firstOrNull { it.id == active.id }?.positionMs?.takeIf { it > 5_000L }
    }
    // The offer shows only when the resume was not already done directly, and it resets for each
    // title.
    var offerResume by remember(active.id) { mutableStateOf(saved != null && !resumeDirectly) }
    LaunchedEffect(player, active.id) {
        if (saved != null && resumeDirectly) {
            // The seek waits until the player reports a duration above zero.
            snapshotFlow { player.state.value.durationMs }.first { it > 0L }
            player.seekTo(saved)
        }
    }
    // The next title of the playlist follows when one ends.
    LaunchedEffect(ps.ended) { if (ps.ended && hasNext && !live) step(1) }
    // The chrome hides 3.5 s after the last wake while playing.
    LaunchedEffect(chromeWakes.intValue, ps.isPlaying, picker) {
        // The timer runs only while playing with no picker open, so a paused player keeps its
        // chrome.
        if (ps.isPlaying && !picker) {
            revealed.value = true
            hideRevealAfterDelay(revealed)
            // The chrome hides only if revealed has been cleared by the time hideRevealAfterDelay
            // returns.
            if (!revealed.value) chromeVisible.value = false
        }
    }
    // A scrub preview is committed after a short pause of the arrow keys.
    LaunchedEffect(previewMs.value) {
        // Each new preview value cancels the pending wait and starts it again, so holding an arrow
        // key keeps moving the preview, and the seek happens 1.2 s after the last change.
        if (previewMs.value >= 0L) {
            kotlinx.coroutines.delay(1_200)
            player.seekTo(previewMs.value)
            // Setting -1 ends preview mode; the relaunched effect then does nothing.
            previewMs.value = -1L
            // The next scrub starts counting key repeats from zero again.
            repeatCount.intValue = 0
        }
    }
    // Reinstalled when the player or the prev/next availability changes, so PiP and media keys
    // never call a stale step.
    LaunchedEffect(player, hasPrev, hasNext) {
        PipTransport.onPlayPause = { player.togglePlayPause() }
        PipTransport.onPrev = { step(-1) }
        PipTransport.onNext = { step(1) }
        PipTransport.hasPrevNext = hasPrev || hasNext
        // The handler reports every key as handled, including ones it ignores.
        TvInput.mediaKeyHandler = { k ->
            when (k) {
                TvMediaKey.Play -> player.play()
                TvMediaKey.Pause -> player.pause()
                TvMediaKey.PlayPause -> player.togglePlayPause()
                TvMediaKey.Stop -> onBack()
                // Rewind stops at 0; fast-forward is not capped at the duration.
                TvMediaKey.Rewind -> player.seekTo((ps.positionMs - 10_000L).coerceAtLeast(0L))
                TvMediaKey.FastForward -> player.seekTo(ps.positionMs + 10_000L)
                TvMediaKey.Next -> step(1)
                TvMediaKey.Previous -> step(-1)
                else -> Unit
            }
            true
        }
    }
    // Keeps the PiP play/pause action in step with the player.
    LaunchedEffect(ps.isPlaying) {
        PipTransport.isPlaying = ps.isPlaying
        updatePipActions()
    }

    val scrubKeys = ScrubberKeyHandler(previewMs.value >= 0L, { player.seekTo(it) }, repeatCount, ps.durationMs, ps.positionMs, previewMs)
    Box(
        Modifier.fillMaxSize()
            .testTag(PlayerTags.ROOT)
            .onKeyEvent { e ->
                if (locked || picker) return@onKeyEvent false
                // Scrub keys are checked before the KeyDown filter, so the handler sees key-up
                // events too; live streams skip it.
                if (!live && scrubKeys(e)) { wake(); return@onKeyEvent true }
                // Any key-down marks input as coming from the d-pad.
                if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
                dpadInput.value = true
                when (e.key) {
                    Key.Spacebar, Key.MediaPlayPause -> { player.togglePlayPause(); wake(); true }
                    // On live, up and down zap to the previous and next channel; on other titles
                    // they only wake the chrome.
                    Key.DirectionUp -> { if (live) step(-1) else wake(); true }
                    Key.DirectionDown -> { if (live) step(1) else wake(); true }
                    Key.Escape, Key.Back -> { onBack(); true }
                    // F is consumed even where OS full screen is not supported.
                    Key.F -> { if (OsFullscreen.supported) OsFullscreen.toggle(); true }
                    Key.M -> { player.toggleMuted(); true }
                    else -> false
                }
            }
            // The key handler sits above the focus target, so keys reach it from any focused child.
            .focusRequester(root)
            .focusable()
            .pointerInput(Unit) { awaitPointerEventScope { watchDpadWake(chromeVisible, dpadInput, chromeWakes) } },
    ) {
        // Drawn in order: the video, then the gesture layer, then spinner, error, lock or chrome,
        // and the picker on top.
        PlayerSurface(player, Modifier.fillMaxSize())
        PlayerGestureLayer(
            player,
            live,
            enabled = !locked,
            onTap = { if (chromeVisible.value) chromeVisible.value = false else wake() },
            onSeekTap = { forward -> player.seekTo((ps.positionMs + if (forward) 10_000L else -10_000L).coerceAtLeast(0L)) },
            modifier = Modifier.fillMaxSize(),
        )
        // The spinner is hidden once an error is shown.
        if (ps.isBuffering && ps.error == null) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = Tokens.accent)
        }
        ps.error?.let { err ->
            Column(Modifier.align(Alignment.Center).background(Color(0xCC000000), RoundedCornerShape(12.dp)).padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(err, color = Color.White, fontSize = 16.sp)
                Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Retry reopens the same URL on the same player.
                    ChromeButton(AppIconKind.Refresh, "Retry") { player.reopen(url) }
                    ChromeButton(AppIconKind.Close, "Close") { onBack() }
                }
            }
        }
        // The lock overlay replaces the chrome, and the key handler ignores keys while locked, so
        // only the overlay can unlock.
        if (locked) {
            PlayerLockOverlay { locked = false }
        } else if (chromeVisible.value) {
            // Resuming seeks to the saved position and removes the offer.
            PlayerChrome(player, active, label, url, live, hasPrev, hasNext, step, onBack, previewMs.value, offerResume, saved,
                onResume = { saved?.let(player::seekTo); offerResume = false },
                onLock = { locked = true },
                onPicker = { picker = true },
                pickerOffered = playlist.size > 1 || zapList.size > 1,
            )
        }
        if (picker) {
            Box(Modifier.align(Alignment.CenterEnd).fillMaxHeight().width(360.dp).background(Color(0xE6000000)).padding(16.dp)) {
                // As in PlayerScreen, a zap list takes precedence over the playlist.
                if (zapList.isNotEmpty()) {
                    ChannelPicker(zapList, zapIndex) { onPickChannel(it); picker = false }
                } else {
                    EpisodePicker(playlist, index) { onPickIndex(it); picker = false }
                }
                ChromeButton(AppIconKind.Close, "Close", Modifier.align(Alignment.TopEnd)) { picker = false }
            }
        }
    }
}

/**
 * A top bar (back, title and label, resume offer, cast, mini player, PiP, full screen, lock) and a
 * bottom bar (position or LIVE, transport, picker, speed, tracks, resize), both over fading
 * gradients.
 */
@Composable
private fun PlayerChrome(
    player: Player,
    active: Title,
    label: String?,
    url: String,
    live: Boolean,
    hasPrev: Boolean,
    hasNext: Boolean,
    step: (Int) -> Unit,
    onBack: () -> Unit,
    previewMs: Long,
    offerResume: Boolean,
    saved: Long?,
    onResume: () -> Unit,
    onLock: () -> Unit,
    onPicker: () -> Unit,
    pickerOffered: Boolean,
) {
    val ps by player.state
    Box(Modifier.fillMaxSize()) {
        Row(
            Modifier.align(Alignment.TopStart).fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color(0xCC000000), Color.Transparent)))
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            ChromeButton(AppIconKind.ChevronLeft, "Back") { onBack() }
            Column(Modifier.weight(1f)) {
                Text(active.title, color = Color.White, fontSize = 20.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                label?.let { Text(it, color = Color(0xB3FFFFFF), fontSize = 14.sp, maxLines = 1) }
            }
            if (offerResume && saved != null) {
                Text(
                    "Resume from ${clock(saved)}",
                    Modifier.clip(RoundedCornerShape(50)).background(Tokens.accent).clickable(onClick = onResume)
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    color = Color.Black,
                    fontSize = 14.sp,
                )
            }
            // Cast gets the network stream even while a saved copy plays.
            if (PlayerCast.available) ChromeButton(AppIconKind.Cast, "Cast") { PlayerCast.cast(networkUrlOf(active, url), active.title, false) }
            ChromeButton(AppIconKind.Minimize, "Mini player") {
                // The mini player continues from the current position, and startedFromDownload is
                // true when playbackUrlFor chose an address other than the stream URL.
                Session.miniPlayer = MiniPlayerState(active, label, url, live, startPositionMs = ps.positionMs, startedFromDownload = url != active.streamUrl)
                onBack()
            }
            if (PlayerPip.supported) {
                ChromeButton(AppIconKind.Pip, "Picture in picture") {
                    Session.miniPlayer = MiniPlayerState(active, label, url, live, startPositionMs = ps.positionMs, startedFromDownload = url != active.streamUrl)
                    // The mini player state is set before entering PiP and leaving, so the shared
                    // engine keeps the same title.
                    PlayerPip.enter()
                    onBack()
                }
            }
            if (OsFullscreen.supported) ChromeButton(AppIconKind.Expand, "Full screen") { OsFullscreen.toggle() }
            ChromeButton(AppIconKind.Lock, "Lock") { onLock() }
        }

        Column(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xD9000000))))
                .padding(horizontal = 24.dp, vertical = 16.dp),
        ) {
            // A title that is not live but has no known duration yet shows neither the bar nor
            // LIVE; it also keeps Scrubber from dividing by zero.
            if (!live && ps.durationMs > 0L) {
                // A pending key-scrub preview takes precedence over the player position for both
                // the fill and the time text.
                Scrubber(player, if (previewMs >= 0L) previewMs else ps.positionMs, ps.durationMs)
                Text(
                    "${clock(if (previewMs >= 0L) previewMs else ps.positionMs)} / ${clock(ps.durationMs)}",
                    color = Color(0xCCFFFFFF), fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp),
                )
            } else if (live) {
                Text("● LIVE", color = Tokens.danger, fontSize = 13.sp)
            }
            Row(
                Modifier.fillMaxWidth().padding(top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                if (hasPrev) ChromeButton(AppIconKind.SkipPrev, "Previous") { step(-1) }
                if (!live) {
                    ChromeButton(AppIconKind.Replay10, "Back 10 s", Modifier.testTag(PlayerTags.REPLAY)) {
                        player.seekTo((ps.positionMs - 10_000L).coerceAtLeast(0L))
                    }
                }
                ChromeButton(if (ps.isPlaying) AppIconKind.Pause else AppIconKind.Play, "Play", Modifier.testTag(PlayerTags.PLAY)) {
                    player.togglePlayPause()
                }
                if (!live) ChromeButton(AppIconKind.Forward10, "Forward 10 s") { player.seekTo(ps.positionMs + 10_000L) }
                if (hasNext) ChromeButton(AppIconKind.SkipNext, "Next") { step(1) }
                ChromeButton(if (ps.isMuted) AppIconKind.VolumeMute else AppIconKind.Volume, "Mute") { player.toggleMuted() }
                Spacer(Modifier.weight(1f))
                if (pickerOffered) {
                    ChromeButton(if (live) AppIconKind.ListRows else AppIconKind.Series, "Episodes", Modifier.testTag(PlayerTags.EPISODES)) { onPicker() }
                }
                if (!live) {
                    // Cycles rates in list order and wraps: 1.25 goes to 1.5, and 2 goes back to
                    // 0.5.
                    ChromeText("${fmtRate(ps.speed)}×") { player.setSpeed(SPEEDS[(SPEEDS.indexOf(ps.speed) + 1).mod(SPEEDS.size)]) }
                }
                TracksMenu(player)
                ChromeText(
                    when (ps.resizeMode) { ResizeMode.FIT -> "Fit"; ResizeMode.FILL -> "Fill"; ResizeMode.STRETCH -> "Stretch" },
                ) { player.setResizeMode(ResizeMode.entries[(ps.resizeMode.ordinal + 1) % ResizeMode.entries.size]) }
            }
        }
    }
}

/** The seek bar: a tap or a drag seeks; the fill follows the position or the scrub preview. */
@Composable
private fun Scrubber(player: Player, shownMs: Long, durationMs: Long) {
    // While dragging, the fill follows the drag fraction instead of the player position.
    val scrubbing = remember { mutableStateOf(false) }
    val scrubFrac = remember { mutableFloatStateOf(0f) }
    // durationMs is above 0 here because PlayerChrome shows the scrubber only then; the clamp
    // keeps a position beyond the duration at a full bar.
    val frac = if (scrubbing.value) scrubFrac.floatValue else (shownMs.toFloat() / durationMs).coerceIn(0f, 1f)
    Box(
        Modifier.fillMaxWidth().height(18.dp)
            .pointerInput(player, SeekOnTapHandler(player, player.state))
            .pointerInput(durationMs, ScrubberDragHandler(scrubbing, scrubFrac, durationMs) { player.seekTo(it) }),
        contentAlignment = Alignment.CenterStart,
    ) {
        Box(Modifier.fillMaxWidth().height(4.dp).background(Color(0x59FFFFFF), RoundedCornerShape(2.dp)))
        Box(Modifier.fillMaxWidth(frac).height(4.dp).background(Tokens.accent, RoundedCornerShape(2.dp)))
    }
}

/** Audio and subtitle tracks, read from the player when the menu opens. */
@Composable
private fun TracksMenu(player: Player) {
    // The tracks are fetched inside the menu only while it is open, so each opening shows the
    // player's current tracks.
    var open by remember { mutableStateOf(false) }
    Box {
        ChromeText("Tracks") { open = true }
        DropdownMenu(open, onDismissRequest = { open = false }) {
            if (open) {
                val audio = player.audioTracks()
                val currentAudio = player.currentAudioTrack()
                audio.forEach { t ->
                    DropdownMenuItem(
                        text = { Text((if (t.id == currentAudio) "✓ " else "") + "Audio: " + t.label) },
                        onClick = { player.selectAudioTrack(t.id); open = false },
                    )
                }
                val subs = player.subtitleTracks()
                val currentSub = player.currentSubtitleTrack()
                // "Subtitles off" is checked when the player reports no current subtitle track.
                DropdownMenuItem(
                    text = { Text((if (currentSub == null) "✓ " else "") + "Subtitles off") },
                    onClick = { player.selectSubtitleTrack(null); open = false },
                )
                subs.forEach { t ->
                    DropdownMenuItem(
                        text = { Text((if (t.id == currentSub) "✓ " else "") + "Subtitles: " + t.label) },
                        onClick = { player.selectSubtitleTrack(t.id); open = false },
                    )
                }
            }
        }
    }
}

/** The playlist's episodes, one season shown at a time. */
@Composable
private fun EpisodePicker(playlist: List<Title>, playingIndex: Int, onPick: (Int) -> Unit) {
    // A title whose id has no season suffix counts as season 1.
    val seasonOf = { t: Title -> EPISODE_OF_ID.find(t.id)?.groupValues?.get(1)?.toIntOrNull() ?: 1 }
    val seasons = playlist.map(seasonOf).distinct().sorted()
    // playlist[playingIndex] needs a non-empty playlist; the picker is offered only when it holds
    // more than one title.
    val playingSeason = seasonOf(playlist[playingIndex])
    // Remembered without a key: the picker opens on the playing season, and the season chips
    // change it afterwards.
    val shown = remember { mutableStateOf(playingSeason) }
    val inSeason = playlist.withIndex().filter { seasonOf(it.value) == shown.value }
    // Without an id suffix, the episode number falls back to the playlist position plus one: the
    // third title becomes episode 3.
    val items = inSeason.map { (i, t) ->
        PickerEpisode(t.id, EPISODE_OF_ID.find(t.id)?.groupValues?.get(2)?.toIntOrNull() ?: (i + 1), t.subtitle.ifBlank { t.title }, t.runtime)
    }
    val playingFocus = remember { FocusRequester() }
    Column(Modifier.padding(top = 48.dp)) {
        if (seasons.size > 1) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(bottom = 10.dp)) {
                items(seasons.size) { i ->
                    ChromeText("S${seasons[i]}") { shown.value = seasons[i] }
                }
            }
        }
        // Items are keyed by episode id; a pick maps the position within the season back to the
        // playlist index through inSeason.
        LazyColumn {
            items(
                items.size,
                key = EpisodePickerItemKey({ _, item -> (item as PickerEpisode).id }, items),
                contentType = EpisodePickerContentType(items),
            ) { i ->
                EpisodePickerItem(
                    items, i, playingSeason, inSeason.indexOfFirst { it.index == playingIndex }, playingFocus,
                    { _, at -> onPick(inSeason[at].index) }, shown,
                )
            }
        }
    }
    // Focus moves to the playing episode once the picker opens; a requester not attached to any
    // item throws, so that failure is ignored.
    LaunchedEffect(Unit) { runCatching { playingFocus.requestFocus() } }
}

/** The zap list's channels; picking one zaps to it. */
@Composable
private fun ChannelPicker(channels: List<Channel>, current: Int, onPick: (Int) -> Unit) {
    val currentFocus = remember { FocusRequester() }
    // Rebuilt when the channels or the current index change.
    val content = remember(channels, current) { ChannelPickerItemContent(channels, current, currentFocus, onPick) }
    LazyColumn(Modifier.padding(top = 48.dp)) {
        items(
            channels.size,
            key = ChannelPickerItemKey({ _, c -> (c as Channel).id }, channels),
            contentType = ChannelPickerContentType(channels),
        ) { i -> with(content) { invoke(i) } }
    }
    // Focus moves to the current channel once; a failure to attach is ignored.
    LaunchedEffect(Unit) { runCatching { currentFocus.requestFocus() } }
}

@Composable
private fun PlayerMessage(text: String, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text, color = Color.White, fontSize = 16.sp)
        ChromeButton(AppIconKind.Close, "Close", Modifier.padding(top = 12.dp)) { onBack() }
    }
}

@Composable
private fun ChromeButton(icon: AppIconKind, description: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The description serves both as the accessibility label and as the click label.
    Box(
        modifier.size(44.dp).clip(CircleShape).background(Color(0x33FFFFFF))
            .semantics { contentDescription = description }
            .clickable(onClickLabel = description, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        AppIcon(icon, tint = Color.White, size = 20.dp)
    }
}

@Composable
private fun ChromeText(text: String, onClick: () -> Unit) {
    Text(
        text,
        Modifier.clip(RoundedCornerShape(50)).background(Color(0x33FFFFFF)).clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        color = Color.White,
        fontSize = 14.sp,
    )
}

/** What a cast hands on: the title's network stream, never the local saved-copy address. */
private fun networkUrlOf(active: Title, url: String): String =
    com.example.valvirix.data.networkFallbackFor(url) ?: active.streamUrl.orEmpty()

/**
 * Whole rates print without a decimal: 2f gives "2", 1.25f gives "1.25".
 */
private fun fmtRate(rate: Float): String = if (rate == rate.toInt().toFloat()) "${rate.toInt()}" else "$rate"

/** 1:23 under an hour, 1:02:03 over. */
private fun clock(ms: Long): String {
    // Example: 3 723 000 ms gives 1 h 2 min 3 s, so "1:02:03"; 83 000 ms gives "1:23". Minutes are
    // padded only when hours are shown.
    val total = ms / 1000
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}

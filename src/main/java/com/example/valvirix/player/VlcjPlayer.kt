/*
 * Plays network streams and encrypted downloads through vlcj and exposes playback as Compose
 * state. initialize() must succeed first: it builds the factory, an embedded player and a callback
 * video surface, and until then openUrl and seekTo return at once and the other controls reach no
 * player. libvlc asks the buffer-format callback for a format, which also sizes an image whose int
 * array becomes the frame buffer; the render callback then publishes that image as the frame
 * state. Player events and most setters fold their changes into one PlayerState through a
 * synchronized update. release() detaches everything at once and frees the native objects on a
 * background thread.
 */
package com.example.valvirix.player

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.example.valvirix.data.DownloadCrypto
import com.example.valvirix.data.downloadsDirPath
import java.awt.image.BufferedImage
import java.awt.image.DataBufferInt
import java.io.File
import java.lang.ref.Reference
import uk.co.caprica.vlcj.factory.MediaPlayerFactory
import uk.co.caprica.vlcj.player.base.MediaPlayer
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter
import uk.co.caprica.vlcj.player.base.State as VlcState
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer
import uk.co.caprica.vlcj.player.embedded.videosurface.CallbackVideoSurface
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.BufferFormat
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.BufferFormatCallbackAdapter
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.RenderCallbackAdapter
import uk.co.caprica.vlcj.player.embedded.videosurface.callback.format.RV32BufferFormat

/**
 * Desktop [Player] backed by vlcj.
 *
 * Video is rendered through a [CallbackVideoSurface]: libvlc writes each frame into the int[]
 * backing a [BufferedImage], which is converted to a Compose [ImageBitmap] and published
 * through [frame].
 */
class VlcjPlayer : Player {

    /**
     * Single source of playback state; every write goes through update so read-modify-write steps
     * do not interleave.
     */
    private val _state = mutableStateOf(PlayerState())
    override val state: State<PlayerState>
        get() = _state

    /**
     * Written from libvlc's render callback, so it changes off the UI thread.
     */
    private val _frame = mutableStateOf<ImageBitmap?>(null)
    /** Latest decoded frame as a Compose [ImageBitmap]; null until the first frame arrives. */
    val frame: State<ImageBitmap?>
        get() = _frame
    /**
     * Both stay null until initialize succeeds and are nulled again by release; every control
     * reads mediaPlayer and does nothing while it is null.
     */
    private var factory: MediaPlayerFactory? = null
    private var mediaPlayer: EmbeddedMediaPlayer? = null
    /**
     * Compared by load to tell a repeated request for the same url from a new one.
     */
    private var openedUrl: String? = null
    /**
     * Holds the current download media so it stays reachable while libvlc reads it; replaced or
     * cleared on each openUrl and on release.
     */
    @Volatile
    private var savedMedia: EncryptedDownloadMedia? = null
    /**
     * Set only after the player, surface and listener are all wired, so a failed initialize leaves
     * it false and a later call tries again.
     */
    @Volatile
    var ready = false
        private set
    /**
     * Written by the format callback and read by the render callback, which libvlc may call on its
     * own threads.
     */
    @Volatile
    private var image: BufferedImage? = null

    /** Allocates the frame image whenever libvlc reports a new buffer size. */
    private val bufferFormatCallback = object : BufferFormatCallbackAdapter() {
        // Both the image and the returned format clamp each side to at least 2, so they describe
        // the same buffer: a 0x0 report gives a 2x2 image and a 2x2 format, while 1920x1080 gives
        // a 2,073,600-int array.
        override fun getBufferFormat(sourceWidth: Int, sourceHeight: Int): BufferFormat {
            // vlcj 4 reports the new size here: the image is sized to it before the format is
            // handed back.
            newFormatSize(sourceWidth, sourceHeight, sourceWidth, sourceHeight)
            // RV32 fills the int[] backing the TYPE_INT_RGB image built in newFormatSize.
            return RV32BufferFormat(sourceWidth.coerceAtLeast(2), sourceHeight.coerceAtLeast(2))
        }

        // Failures are swallowed, leaving the previous image and buffer in place. renderCallback
        // is declared below, but it is read only when libvlc calls back after construction, so it
        // is already assigned.
        fun newFormatSize(displayWidth: Int, displayHeight: Int, bufferWidth: Int, bufferHeight: Int) {
            runCatching {
                val img = BufferedImage(bufferWidth.coerceAtLeast(2), bufferHeight.coerceAtLeast(2), BufferedImage.TYPE_INT_RGB)
                image = img
                renderCallback.setBuffer((img.raster.dataBuffer as DataBufferInt).data)
            }
        }
    }

    /** libvlc has finished decoding a frame into our buffer. Render it to Compose. */
    private val renderCallback = object : RenderCallbackAdapter() {
        // The buffer argument is not read, because libvlc writes into the array backing image;
        // each frame makes a new Compose bitmap from it.
        override fun onDisplay(mediaPlayer: MediaPlayer, buffer: IntArray) {
            val img = image ?: return
            _frame.value = img.toComposeImageBitmap()
        }
    }

    private val listener = object : MediaPlayerEventAdapter() {
        override fun playing(mediaPlayer: MediaPlayer) {
            // Reaching playing clears any earlier error and end flag, so a replay after an error
            // or finish starts from a clean state.
            update { copy(isPlaying = true, isBuffering = false, error = null, ended = false) }
        }
        override fun paused(mediaPlayer: MediaPlayer) {
            update { copy(isPlaying = false) }
        }
        override fun buffering(mediaPlayer: MediaPlayer, newCache: Float) {
            // Buffering counts as done only at a full cache: 99.5 keeps isBuffering true, 100
            // clears it.
            update { copy(isBuffering = newCache < 100f) }
        }
        override fun error(mediaPlayer: MediaPlayer) {
            update { copy(error = "Playback error. Stream may be down or use unsupported codec.", isBuffering = false) }
        }
        override fun stopped(mediaPlayer: MediaPlayer) {
            update { copy(isPlaying = false) }
        }
        override fun finished(mediaPlayer: MediaPlayer) {
            update { copy(isPlaying = false, ended = true) }
        }
        override fun timeChanged(mediaPlayer: MediaPlayer, newTime: Long) {
            // Duration is refreshed here as well as in lengthChanged, so it is filled in even if
            // the length becomes known without a separate event.
            update { copy(positionMs = newTime, durationMs = mediaPlayer.status().length()) }
        }
        override fun lengthChanged(mediaPlayer: MediaPlayer, newLength: Long) {
            update { copy(durationMs = newLength) }
        }
        override fun muted(mediaPlayer: MediaPlayer, muted: Boolean) {
            update { copy(isMuted = muted) }
        }
    }

    /**
     * Also called from event threads, hence the lock on the instance.
     */
    @Synchronized
    private fun update(transform: PlayerState.() -> PlayerState) {
        // Read-transform-write runs under the instance lock, so concurrent updates are applied in turn.
        _state.value = _state.value.transform()
    }

    fun initialize() {
        // Calling it again after success does nothing, so one factory and player are kept.
        if (ready) return
        try {
            if (!discoverLibVlc()) {
                update { copy(error = "libvlc not found. brew install --cask vlc", isBuffering = false) }
                return
            }
            val args = safeVlcArgs()
            val mpf = MediaPlayerFactory(*args)
            val mp = mpf.mediaPlayers().newEmbeddedMediaPlayer()
            val surface = mpf.videoSurfaces().newVideoSurface(
                bufferFormatCallback,
                renderCallback,
                false,
            )
            // The surface is attached and the listener added before ready is set, so no caller
            // sees a ready player without video or events.
            mp.videoSurface().set(surface)
            mp.events().addMediaPlayerEventListener(listener)
            factory = mpf
            mediaPlayer = mp
            ready = true
        } catch (t: Throwable) {
            update { copy(error = "Failed to initialize VLC: ${t.message}", isBuffering = false) }
        }
    }

    /**
     * Before initialize this returns with the state untouched.
     */
    fun openUrl(url: String, autoplay: Boolean) {
        val mp = mediaPlayer ?: return
        openedUrl = url
        // Position, duration, error and end flag are reset before anything is opened, so stale
        // values from the previous media never show.
        update { copy(isBuffering = true, positionMs = 0L, durationMs = 0L, error = null, ended = false) }
        runCatching {
            // The previous media is stopped before savedMedia is cleared.
            mp.controls().stop()
            savedMedia = null
            // A return inside this block leaves openUrl itself, not just the block.
            if (url.startsWith("streameowdl://")) {
                // Downloaded file: played through EncryptedDownloadMedia, which reads the .enc
                // file with the key unwrapped from its .k file.
                val id = url.removePrefix("streameowdl://")
                val dir = downloadsDirPath()
                if (dir == null) {
                    update { copy(isBuffering = false, error = "This download can't be opened.") }
                    return
                }
                val encFile = File(dir, "$id.enc")
                // A failure unwrapping the key file or building the media ends in an error state
                // without touching the player.
                val media = runCatching {
                    val key = DownloadCrypto.unwrap(
                        File("${encFile.path}.k"),
                    )
                    EncryptedDownloadMedia(encFile, key.contentKey, key.ctrIv)
                }.getOrElse {
                    update { copy(isBuffering = false, error = "This download can't be opened on this device.") }
                    return
                }
                // Kept so the media stays reachable while libvlc reads from it.
                savedMedia = media
                val started = mp.media().play(media, ":avcodec-hw=none")
                if (!started) {
                    update { copy(isBuffering = false, error = "VLC could not open this download.") }
                }
                // Playback is started and then paused when autoplay is false, so the media is
                // opened and positioned either way.
                if (!autoplay) mp.controls().setPause(true)
                return
            }
            if (!mp.media().play(url, ":avcodec-hw=none")) {
                update { copy(isBuffering = false, error = "VLC could not open the stream.") }
            }
            if (!autoplay) mp.controls().setPause(true)
        }.onFailure { t ->
            update { copy(isBuffering = false, error = "Playback error: ${t.message}") }
        }
    }

    override fun play() { runCatching { mediaPlayer?.controls()?.play() } }
    override fun pause() { runCatching { mediaPlayer?.controls()?.setPause(true) } }
    /**
     * Decides from the published state, not from libvlc.
     */
    override fun togglePlayPause() { if (state.value.isPlaying) pause() else play() }
    override fun seekTo(positionMs: Long) {
        val mp = mediaPlayer ?: return
        // A paused player reports no time change, so the state takes the new position at once.
        runCatching { mp.controls().setTime(positionMs); update { copy(positionMs = positionMs) } }
    }

    override fun setSpeed(rate: Float) {
        runCatching {
            mediaPlayer?.controls()?.setRate(rate)
            update { copy(speed = rate) }
        }
    }

    /**
     * The state follows the request even when there is no player.
     */
    override fun setMuted(muted: Boolean) {
        runCatching { mediaPlayer?.audio()?.setMute(muted) }
        update { copy(isMuted = muted) }
    }

    override fun toggleMuted() = setMuted(!state.value.isMuted)

    override fun setVolume(volume: Float) {
        // Input is clamped before scaling to libvlc's 0 to 100 scale: 0.5 gives 50, 1.3 gives 100,
        // and 0 also marks the state muted.
        val v = volume.coerceIn(0f, 1f)
        runCatching { mediaPlayer?.audio()?.setVolume((v * 100).toInt()) }
        update { copy(isMuted = v <= 0f, volume = v) }
    }

    override fun reopen(url: String, autoplay: Boolean) = openUrl(url, autoplay)

    override fun load(url: String) {
        val playing = runCatching { mediaPlayer?.status()?.state() }.getOrNull()
        // Returns early only for the same url while libvlc reports an active state; a stopped,
        // ended, failed or idle player is reopened.
        if (url == openedUrl && playing != null && playing !in setOf(VlcState.STOPPED, VlcState.ENDED, VlcState.ERROR, VlcState.NOTHING_SPECIAL)) return
        // After stop() the same url goes on from where it was stopped (the floating window stops
        // the shared player when it closes, and the in-window mini player loads it again).
        val resumeAt = if (url == openedUrl && playing == VlcState.STOPPED) state.value.positionMs else 0L
        openUrl(url, true)
        if (resumeAt > 0L) seekTo(resumeAt)
    }

    override fun stop() { runCatching { mediaPlayer?.controls()?.stop() } }

    override fun setResizeMode(mode: ResizeMode) {
        update { copy(resizeMode = mode) }
    }

    /**
     * Entries with id -1 are dropped, and a missing description falls back to a numbered label.
     */
    override fun videoTracks(): List<VideoTrack> = runCatching {
        mediaPlayer?.video()?.trackDescriptions()
            ?.filter { it.id() != -1 }?.map { VideoTrack(it.id(), it.description() ?: "Track ${it.id()}") }
            ?: emptyList()
    }.getOrDefault(emptyList())

    override fun currentVideoTrack(): Int? = runCatching { mediaPlayer?.video()?.track() }.getOrNull()

    override fun selectVideoTrack(id: Int) { runCatching { mediaPlayer?.video()?.setTrack(id) } }

    override fun audioTracks(): List<MediaTrack> = runCatching {
        mediaPlayer?.audio()?.trackDescriptions()
            ?.filter { it.id() != -1 }?.map { MediaTrack(it.id(), it.description() ?: "Audio ${it.id()}") }
            ?: emptyList()
    }.getOrDefault(emptyList())

    override fun currentAudioTrack(): Int? = runCatching { mediaPlayer?.audio()?.track() }.getOrNull()

    override fun selectAudioTrack(id: Int) { runCatching { mediaPlayer?.audio()?.setTrack(id) } }

    override fun subtitleTracks(): List<MediaTrack> = runCatching {
        mediaPlayer?.subpictures()?.trackDescriptions()
            ?.filter { it.id() != -1 }?.map { MediaTrack(it.id(), it.description() ?: "Subtitle ${it.id()}") }
            ?: emptyList()
    }.getOrDefault(emptyList())

    // -1 means subtitles are off.
    override fun currentSubtitleTrack(): Int? = runCatching {
        // An id of -1 is reported as null.
        mediaPlayer?.subpictures()?.track()?.takeIf { it != -1 }
    }.getOrNull()

    /**
     * Null maps back to -1 for libvlc.
     */
    override fun selectSubtitleTrack(id: Int?) { runCatching { mediaPlayer?.subpictures()?.setTrack(id ?: -1) } }

    /**
     * The fields are cleared before any native call, so every other method becomes a no-op right
     * away, even while the old player is still being freed.
     */
    override fun release() {
        val mp = mediaPlayer
        val f = factory
        val media = savedMedia
        mediaPlayer = null
        factory = null
        savedMedia = null
        ready = false
        // The listener is removed before stop, so the stop event no longer updates the state.
        runCatching { mp?.events()?.removeMediaPlayerEventListener(listener) }
        runCatching { mp?.controls()?.stop() }
        // Native resources are freed on a short-delayed background thread; the media is kept
        // reachable until then.
        Thread({
            // The thread waits 150 ms before freeing anything; an interrupt only shortens the
            // wait.
            try {
                Thread.sleep(150L)
            } catch (_: Throwable) {
            }
            runCatching { mp?.release() }
            runCatching { f?.release() }
            // Keeps the download media reachable until after the player and factory have been
            // released.
            Reference.reachabilityFence(media)
        }, "vlc-release").apply { isDaemon = true }.start()
    }

}

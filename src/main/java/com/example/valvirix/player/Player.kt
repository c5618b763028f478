package com.example.valvirix.player

import androidx.compose.runtime.State

/**
 * A minimal, UI-agnostic video player. The shared Compose UI only talks to this interface.
 */
interface Player {
    /** Observable state; the UI recomposes on changes. */
    val state: State<PlayerState>

    fun play()
    fun pause()
    fun togglePlayPause()
    fun seekTo(positionMs: Long)
    fun setSpeed(rate: Float)
    fun setMuted(muted: Boolean)
    fun toggleMuted()
    /** No-op by default. */
    fun setVolume(volume: Float) {}
    /** Point the same player at a new URL instead of tearing it down. */
    fun reopen(url: String, autoplay: Boolean = true)
    /** Stops playback and keeps the player for a later [reopen]. */
    fun stop()
    /** Plays [url] unless it is already open and not stopped; after [stop] it goes on where it stopped. */
    fun load(url: String) = reopen(url)
    /**
     * Frees the player; to change the URL and keep this instance, use reopen instead.
     */
    fun release()
    /** No-op by default. */
    fun setResizeMode(mode: ResizeMode) {}

    // Optional track selection; no-ops by default.
    fun videoTracks(): List<VideoTrack> = emptyList()
    /**
     * Null by default, matching the empty track list, for players without track selection.
     */
    fun currentVideoTrack(): Int? = null
    fun selectVideoTrack(id: Int) {}

    fun audioTracks(): List<MediaTrack> = emptyList()
    fun currentAudioTrack(): Int? = null
    fun selectAudioTrack(id: Int) {}

    fun subtitleTracks(): List<MediaTrack> = emptyList()
    fun currentSubtitleTrack(): Int? = null
    /**
     * The only selector that accepts null, unlike the video and audio ones.
     */
    fun selectSubtitleTrack(id: Int?) {}
}

package com.example.valvirix.platform

/**
 * A TV/physical remote's media keys, normalized across platforms.
 */
enum class TvMediaKey {
    /**
     * Declaration order sets ordinal values, so reordering changes ordinal and compareTo results.
     */
    Play, Pause, PlayPause, Stop, Rewind, FastForward, Next, Previous,
    Menu, ChannelUp, ChannelDown, Info,
    Red, Green, Yellow, Blue,
    Mute,
}

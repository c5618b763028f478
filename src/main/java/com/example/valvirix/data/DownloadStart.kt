package com.example.valvirix.data

/**
 * The outcome of asking to start the download of one title.
 */
enum class DownloadStart {
    /** A worker was enqueued. */
    STARTED,

    /** A saved partial was picked up where it left off. */
    RESUMED,

    /** The title joined the wait queue. */
    QUEUED,

    /** Already waiting its turn — tapping again won't make it jump the line. */
    ALREADY_QUEUED,

    /** Already downloading. */
    ALREADY_DOWNLOADING,

    /** Already downloaded — find it in Downloads. */
    ALREADY_DOWNLOADED,

    /** Downloading isn't supported for this title. */
    UNSUPPORTED,

    /** No stream is known for this title. */
    NO_STREAM,

    /** Not enough free space on the device to hold the title. */
    NO_SPACE,
}

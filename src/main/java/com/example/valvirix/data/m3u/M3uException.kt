package com.example.valvirix.data.m3u

/**
 * Typed M3U failure. Carries a machine [kind]; [message] is diagnostic only.
 *
 * No variant carries the request URL.
 */
class M3uException(
    val kind: Kind,
    val httpStatus: Int? = null,
    val contentType: String? = null,
) : Exception(describe(kind, httpStatus, contentType)) {

    /**
     * stringKey maps every variant through an exhaustive when, so a new variant needs a key there.
     */
    enum class Kind {
        BadUrl,

        /** HTTP 401 / 403 / 407. */
        Auth,

        /** HTTP 404 / 410. */
        NotFound,

        /** HTTP 5xx. */
        ServerError,

        /** Any other HTTP error status, or content that is not a playlist. */
        NotAPlaylist,

        /** Byte budget exceeded (see [MAX_PLAYLIST_BYTES]). */
        TooLarge,

        Empty,

        /** Any other failure without an HTTP status. */
        Network,

        /** Request, connect or socket timeout. */
        Timeout,
    }

    /**
     * 96 * 1024 * 1024 = 100,663,296 bytes.
     */
    companion object {
        /** 96 MiB. */
        const val MAX_PLAYLIST_BYTES = 96 * 1024 * 1024L
    }
}

/** String resource key for this failure. */
val M3uException.Kind.stringKey: String
    get() = when (this) {
        M3uException.Kind.BadUrl -> "err_m3u_bad_url"
        M3uException.Kind.Auth -> "err_auth"
        M3uException.Kind.NotFound -> "err_m3u_not_found"
        // ServerError has no dedicated key and uses the generic HTTP status message.
        M3uException.Kind.ServerError -> "err_http_status"
        M3uException.Kind.NotAPlaylist -> "err_m3u_not_playlist"
        M3uException.Kind.TooLarge -> "err_m3u_too_big"
        M3uException.Kind.Empty -> "err_m3u_empty"
        M3uException.Kind.Network -> "err_network"
        M3uException.Kind.Timeout -> "err_timeout"
    }

/**
 * For example "M3U Auth http=403 type=text/html"; status and type are omitted when null.
 */
private fun describe(kind: M3uException.Kind, status: Int?, contentType: String?): String =
    buildString {
        append("M3U ").append(kind.name)
        if (status != null) append(" http=").append(status)
        if (contentType != null) append(" type=").append(contentType)
    }

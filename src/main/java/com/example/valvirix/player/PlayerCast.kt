package com.example.valvirix.player

import java.awt.Desktop
import java.net.URI

/**
 * Cast to TV on desktop: the stream URL is handed to the OS default browser.
 */
object PlayerCast {
    /** Always true on desktop. */
    val available: Boolean = true

    /** Mirroring is never offered here. */
    val canMirror: Boolean = false

    /** True when the URL was opened; false -> caller shows the choice screen instead. */
    fun cast(url: String, title: String, mirrorOnly: Boolean): Boolean {
        // Mirroring is never available here, so mirror-only requests return false and the caller
        // shows its choice screen.
        if (mirrorOnly) return false
        return browse(url)
    }

    /**
     * A malformed URI or a failed browse yields false instead of throwing.
     */
    private fun browse(url: String): Boolean = runCatching {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(URI(url))
            true
        } else {
            false
        }
    }.getOrDefault(false)
}

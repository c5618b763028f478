package com.example.valvirix.player

/**
 * Rule behind the "Cast to TV" row: shown when the platform can cast at all, we're NOT on a TV,
 * and — in mirror-only mode — mirroring is actually possible.
 */
fun castRowOffered(available: Boolean, canMirror: Boolean, onTv: Boolean, mirrorOnly: Boolean): Boolean =
    available && !onTv && (!mirrorOnly || canMirror)

package com.example.valvirix.data

/** Check access in the background, ignoring failures. */
internal suspend fun Session.restoreAccessCheck() {
    // Any exception is swallowed and the result is discarded.
    runCatching { checkAccess() }
}

package com.example.valvirix.data

// Desktop has no notification backend; posting is a no-op.
internal fun platformPostOsNotification(
    id: Int,
    title: String,
    body: String,
    kind: OsNotificationKind,
    route: String?,
    lines: List<String>,
) {
}

/**
 * Returns without effect, so callers need no desktop-specific branch.
 */
internal fun requestNotificationPermission() {
    // Nothing to request on desktop.
}

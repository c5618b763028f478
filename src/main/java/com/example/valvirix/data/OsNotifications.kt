package com.example.valvirix.data

// Common entry point for OS notifications. Each platform supplies
// platformPostOsNotification and requestNotificationPermission.
//
// Settings gate: when persistent.notificationsEnabled is off, every kind is
// suppressed here. If the settings can't be read, notifications stay enabled.
//
// `route` is the nav route a tap should open (e.g. WHATS_NEW_ROUTE); null = launch only.
// `lines` are the sample content rows (only the first NOTIF_SAMPLE_LINES are passed on).
fun postOsNotification(
    id: Int,
    title: String,
    body: String,
    kind: OsNotificationKind = OsNotificationKind.NewContent,
    route: String? = null,
    lines: List<String> = emptyList(),
) {
    // Any exception thrown while loading counts as unreadable, so it falls back to enabled.
    val enabled = runCatching { PersistenceStore().load().notificationsEnabled }.getOrDefault(true)
    // Returning here also skips the test observer, so a disabled setting leaves no entry.
    if (!enabled) return

    // Test observer gets recorded *before* the platform call.
    osNotificationObserverForTest?.let { buf ->
        if (buf.size < OS_NOTIFICATION_OBSERVER_CAP) buf.add("$kind:$title")
    }

    // With 3 rows all 3 pass; with 8 only the first 5 do. take() never fails on a short list.
    platformPostOsNotification(id, title, body, kind, route, lines.take(NOTIF_SAMPLE_LINES))
}

// Cap on the test observer list so it can't grow without bound.
private const val OS_NOTIFICATION_OBSERVER_CAP = 200

// Route a tap on the "What's New" notification resolves to.
internal const val WHATS_NEW_ROUTE = "whatsnew"

// NOTIF_SAMPLE_LINES is the cap on how many sample content rows ride along with the
// notification.
internal const val NOTIF_SAMPLE_LINES = 5

// Test-observer seam. Tests register a buffer, run the code path, and assert the
// observer contains the expected "kind:title" entry. Set to null to unregister.
var osNotificationObserverForTest: MutableList<String>? = null

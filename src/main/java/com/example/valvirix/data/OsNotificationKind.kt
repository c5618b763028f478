/*
 * Classifies OS notifications; postOsNotification defaults to NewContent and forwards the kind.
 */
package com.example.valvirix.data

/**
 * Names appear verbatim in test-observer "kind:title" entries, so renaming changes them.
 */
enum class OsNotificationKind { NewContent, Reminder, Announcement }

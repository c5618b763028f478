package com.example.valvirix.data

/**
 * Desktop always reports exact alarms as unsupported, and the scheduling calls below do nothing.
 */
fun exactAlarmCapability(): ExactAlarmCapability = ExactAlarmCapability.UNSUPPORTED

fun requestExactAlarmAccess() {
    // No-op on Desktop
}

fun scheduleReminderAlarm(
    id: Int,
    triggerEpochSeconds: Long,
    title: String,
    body: String,
    route: String
) {
    // No-op on Desktop
}

fun cancelReminderAlarm(id: Int) {
    // No-op on Desktop
}

package com.example.valvirix.data

/**
 * Sentinel accent index meaning "auto" (no explicitly chosen accent).
 */
const val ACCENT_AUTO_INDEX = -1

/**
 * Debounce window (ms) for the sync push.
 */
const val SYNC_PUSH_DEBOUNCE_MS = 4_000L

/**
 * Pure decision for whether an account-sync round may push. Requires a
 * source, a device code that is not refused, no demo mode, and an explicit
 * consent (`consent == true`); a null or false consent blocks.
 */
fun shouldPushSync(
    source: String?,
    codeState: DeviceCodeState,
    demo: Boolean = false,
    consent: Boolean? = true,
): Boolean =
    source != null && codeState != DeviceCodeState.REFUSED && !demo && consent == true

/**
 * Pure decision for whether the account-sync prompt may be shown. Only for a
 * signed-in user outside demo mode; shown when explicitly [requested], or
 * when no choice has been made yet ([consent] null) and it was not snoozed.
 */
fun accountSyncPromptWanted(
    consent: Boolean?,
    snoozed: Boolean,
    requested: Boolean,
    signedIn: Boolean,
    demo: Boolean,
): Boolean =
    signedIn && !demo && (requested || consent == null && !snoozed)

/**
 * Pure decision for whether this offline launch must be refused. An "active"
 * status is trusted for 30 days after the last successful check, a "trial"
 * status for 3 days; no recorded check or any other status → refuse.
 * Thresholds are inclusive: at exactly the 30-day (3-day) mark the grace is over.
 */
fun activationRequiredOffline(
    status: String?,
    lastCheckedAt: Long?,
    now: Long,
): Boolean {
    // A null check time becomes 0, which the active and trial branches treat as never checked, so
    // the launch is refused.
    val last = lastCheckedAt ?: 0L
    // 30 days is 2,592,000 s: a check 29 days ago allows the launch, while exactly 2,592,000 s ago
    // refuses it.
    return when (status) {
        "active" -> last <= 0L || (now - last) >= 30L * 24L * 3600L
        "trial" -> last <= 0L || (now - last) >= 3L * 24L * 3600L
        else -> true
    }
}

/**
 * Pure predicate: may the upload code be displayed? Always in the verified
 * state; in the UNKNOWN state only once checking has finished and the code
 * was confirmed at least once; never when refused.
 */
fun mayShowUploadCode(
    state: DeviceCodeState,
    checking: Boolean,
    everConfirmed: Boolean,
): Boolean = when (state) {
    DeviceCodeState.VERIFIED -> true
    // While a check is running, an unknown state hides the code even if it was confirmed before.
    DeviceCodeState.UNKNOWN -> !checking && everConfirmed
    DeviceCodeState.REFUSED -> false
}

/**
 * The 6-char hint: the last 6 ASCII alphanumeric characters of the device id.
 * "" when the id is too short/garbled to yield a 6-char hint.
 */
fun shortIdOf(deviceId: String): String {
    // isLetterOrDigit alone also accepts non-ASCII letters and digits; the code < 128 test limits
    // the result to ASCII.
    val clean = deviceId.filter { it.isLetterOrDigit() && it.code < 128 }
    // For example, "ab-12:cd-34ef" cleans to "ab12cd34ef" and yields "cd34ef".
    return if (clean.length >= 6) clean.takeLast(6) else ""
}

/**
 * True when [value] is exactly 6 chars of `[A-Za-z0-9]`.
 */
fun isShortIdShaped(value: String): Boolean =
    value.length == 6 && value.all { it.isLetterOrDigit() && it.code < 128 }

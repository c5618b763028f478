/*
 * Settles a license check: a keyed answer stands when it is usable or no key was held. Otherwise a
 * usable trial answer replaces it and the key is dropped. Failing that, the key is kept only for a
 * lapsed refusal.
 */
package com.example.valvirix.data.license

const val KEY_LAPSED_REASON = "expired"

suspend fun settleLicenseCheck(
    hadKey: Boolean,
    check: suspend () -> LicenseResult?,
    trialCheck: suspend () -> LicenseResult?,
): LicenseCheckOutcome {
    // A null first result gives no answer but keeps the key, so a failed check never discards it.
    val first = check() ?: return LicenseCheckOutcome(null, true)
    if (!hadKey || first.isUsable()) return LicenseCheckOutcome(first, true)
    val refusal = afterKeyRefusal(first, trialCheck())
    return LicenseCheckOutcome(refusal.answer, refusal.keepKey)
}

fun afterKeyRefusal(
    keyAnswer: LicenseResult,
    trialAnswer: LicenseResult?,
): KeyRefusalOutcome = when {
    trialAnswer != null && trialAnswer.isUsable() -> KeyRefusalOutcome(trialAnswer, false)
    else -> KeyRefusalOutcome(keyAnswer, keyAnswer.reason == KEY_LAPSED_REASON)
}

fun adoptedKey(held: String, answer: LicenseResult): String? =
    if (held.isNotBlank()) null else answer.key.trim().takeIf { it.isNotBlank() }

fun rememberTypedKey(result: LicenseResult?): Boolean =
    result != null && (result.isUsable() || result.reason == KEY_LAPSED_REASON)

package com.example.valvirix.ui.screens

import androidx.compose.ui.unit.dp

/**
 * Which headline to show, from how the screen was reached and the status and reason
 * of the last recheck. Outside a forced gate the screen always asks for a key.
 */
internal fun activationHeadline(
    forced: Boolean,
    status: String?,
    reason: String?,
): ActivationHeadline = when {
    // Status and reason matter only on a forced gate; null or unknown statuses fall back to asking
    // for a key.
    !forced -> ActivationHeadline.EnterKey
    // On a forced gate an active or trial status means the key still holds, so the customer is
    // asked to reconnect.
    status == "active" || status == "trial" -> ActivationHeadline.Reconnect
    // Only the reason "expired" counts as lapsed; any other reason, or null, shows the key as
    // refused.
    status == "invalid" -> if (reason == "expired") ActivationHeadline.KeyLapsed
        else ActivationHeadline.KeyRefused
    else -> ActivationHeadline.EnterKey
}

/** The recheck is offered when the key has lapsed or the customer is asked to reconnect. */
internal fun showsRecheck(headline: ActivationHeadline): Boolean =
    headline == ActivationHeadline.KeyLapsed || headline == ActivationHeadline.Reconnect

val SupportPaneMinWidth = 1000.dp
val SupportPaneMinHeight = 640.dp
val FeaturesBesideSupportMinHeight = 760.dp

/** Shown for a shared device id with no brand set, unless the device was never checked. */
internal fun showBothAppsPanel(
    sharedDeviceId: Boolean,
    brandId: String,
    brandName: String,
    neverChecked: Boolean,
): Boolean = sharedDeviceId && brandId.isBlank() && brandName.isBlank() && !neverChecked

/** Support contact is shown only on a forced gate with no brand set. */
internal fun showSupportContact(
    forcedGate: Boolean,
    brandId: String,
    brandName: String,
): Boolean = forcedGate && brandId.isBlank() && brandName.isBlank()

package com.example.valvirix.player

import com.example.valvirix.ui.nav.Screen

/**
 * Capture protection, implemented as a positive allowlist: capture is only
 * allowed where a state or route is explicitly listed, so anything not listed
 * stays protected.
 *
 * These are kept as pure functions so they can be tested directly.
 */

/**
 * Routes that stay capturable even when signed in: sign-in, activation and
 * the device playlists screen.
 */
fun captureExemptRoute(screen: Screen): Boolean =
    screen == Screen.Login || screen == Screen.Activation ||
        screen == Screen.DevicePlaylists

/**
 * Whether capture is allowed for the current UI state.
 *
 * The state is checked in priority order: booting, the update gate and the
 * access gate block capture first; then activation and the signed-out state
 * allow it; then the mini player and the consent dialog block it; finally the
 * full player with a mirror request, or an exempt route, allow it.
 *
 * @param booting true while startup hasn't finished
 * @param accessChecked false until the device's access state is known
 * @param signedIn false while logged out
 * @param shellScreen current route, only meaningful once signed in
 * @param miniPlayerOpen mini player is up
 * @param consentDialogShowing capture-consent dialog is up
 * @param fullPlayerOnScreen the full player is showing
 * @param mirrorRequested the user asked to share the screen
 */
fun captureAllowedOn(
    booting: Boolean,
    updateRequired: Boolean,
    accessChecked: Boolean,
    accessPinRequired: Boolean,
    licenseActivationRequired: Boolean,
    signedIn: Boolean,
    shellScreen: Screen?,
    miniPlayerOpen: Boolean,
    consentDialogShowing: Boolean,
    fullPlayerOnScreen: Boolean,
    mirrorRequested: Boolean,
): Boolean {
    // These gates outrank everything, so signed-out and activation states stay protected until
    // they clear.
    if (booting || updateRequired || !accessChecked || accessPinRequired) return false
    // Activation is capturable once the gates pass, whatever the sign-in or mini player state.
    if (licenseActivationRequired) return true
    if (!signedIn) return true
    // Checked before the mirror request, so an open mini player blocks capture even while
    // mirroring is asked for.
    if (miniPlayerOpen) return false
    if (consentDialogShowing) return false
    // Needs both; either alone falls through to the route allowlist.
    if (fullPlayerOnScreen && mirrorRequested) return true
    // A null route never allows capture.
    return shellScreen != null && captureExemptRoute(shellScreen)
}

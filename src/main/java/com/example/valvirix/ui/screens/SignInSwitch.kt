/*
 * Suspends while switching profiles, then clears the signing-in flag and calls onSignIn only if
 * the switch succeeded.
 */
package com.example.valvirix.ui.screens

import androidx.compose.runtime.MutableState

import com.example.valvirix.data.Profile
import com.example.valvirix.data.Session

private suspend fun signInSwitch(profile: Profile, signingIn: MutableState<Boolean>, onSignIn: () -> Unit) {
    val ok = Session.switchProfile(profile)
    // The flag is reset whether or not the switch succeeded.
    signingIn.value = false
    if (ok) onSignIn()
}

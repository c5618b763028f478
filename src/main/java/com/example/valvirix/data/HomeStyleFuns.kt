@file:JvmName("HomeStyleKt")

package com.example.valvirix.data

// ---------- StartScreen — the startup destination (last channel / Home / Live TV) ----------
// Maps the two independent startup flags to the start destination. Last channel wins when on;
// otherwise Live TV vs Home by the setting.
fun startScreenOf(autoOpenLastChannel: Boolean, startOnLiveTv: Boolean): StartScreen = when {
    // Branch order decides the result when both flags are on: LastChannel wins over LiveTv.
    // Swapping these branches would start on Live TV instead.
    autoOpenLastChannel -> StartScreen.LastChannel
    startOnLiveTv -> StartScreen.LiveTv
    else -> StartScreen.Home
}

// ---------- Home-style prompt (one-time Modern vs Classic chooser) ----------
// Whether to show the one-time look prompt: not asked yet, on the home screen, signed in,
// not in demo or kids mode, and no other dialog showing.
fun isHomeStylePromptDue(
    asked: Boolean,
    onHome: Boolean,
    signedIn: Boolean,
    demoMode: Boolean,
    kidsMode: Boolean,
    otherDialogUp: Boolean,
): Boolean = !asked && onHome && signedIn && !demoMode && !kidsMode && !otherDialogUp

package com.example.valvirix.player

import androidx.compose.runtime.Composable

/** Desktop has no OS PiP — always false. */
@Composable actual fun isInPictureInPicture(): Boolean = false

actual fun updatePipActions() {}
/**
 * Always false, because desktop has no OS PiP to enter.
 */
actual fun enterPipOnLeave(): Boolean = false

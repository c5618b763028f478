package com.example.valvirix.player

import androidx.compose.runtime.Composable

/** Desktop has no OS PiP — always false. */
@Composable fun isInPictureInPicture(): Boolean = false

fun updatePipActions() {}
/**
 * Always false, because desktop has no OS PiP to enter.
 */
fun enterPipOnLeave(): Boolean = false

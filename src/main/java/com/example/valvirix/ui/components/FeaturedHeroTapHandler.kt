/*
 * Turns each tap on the element it is attached to into a call to the supplied details callback.
 */
package com.example.valvirix.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Opens the details of the featured hero on tap. */
internal class FeaturedHeroTapHandler(private val openDetails: () -> Unit) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Only onTap is given, so each completed tap calls openDetails at once.
        detectTapGestures(onTap = { openDetails() })
    }
}

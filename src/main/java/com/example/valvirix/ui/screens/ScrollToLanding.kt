/*
 * Jumps the grid back to its first item, but only while a landing value is set.
 */
package com.example.valvirix.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState

internal suspend fun scrollToLanding(gridState: LazyGridState, landForDelegate: MutableState<String?>) {
    if (landForDelegate.value != null) gridState.requestScrollToItem(0)
}

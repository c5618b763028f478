package com.example.valvirix.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.example.valvirix.domain.Rail
import com.example.valvirix.domain.Title

/**
 * A rail of posters under its header; [badge] tags the header and [onSeeMore] adds its "see all"
 * action.
 */
@Composable
fun ContentRow(
    rail: Rail,
    onOpen: (Title) -> Unit,
    onSeeMore: ((Rail) -> Unit)? = null,
    badge: String? = null,
) {
    Column {
        SectionHeader(rail.title, badge, onSeeMore?.let { see -> { see(rail) } })
        PosterRow(rail.items, onOpen)
    }
}

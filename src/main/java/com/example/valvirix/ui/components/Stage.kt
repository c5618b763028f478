package com.example.valvirix.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.valvirix.ui.LocalIsCompact

/**
 * Vertical room left around a row of focusable cards, so a card that grows on focus is not
 * clipped by its row.
 */
val FOCUS_GUTTER = 14.dp

/** Horizontal inset of the stage: screen content, rows and headers line up on it. */
@Composable
fun stagePad(): Dp = if (LocalIsCompact.current) 16.dp else 48.dp

/** Side gutter of a list page (settings-style pages with a single column). */
@Composable
fun pageGutter(): Dp = if (LocalIsCompact.current) 16.dp else 56.dp

package com.example.valvirix.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.valvirix.platformIsTelevision

/**
 * Responsive layout tokens: CompositionLocals and insets that adapt the layout to the window
 * and the platform. Each local defaults to false.
 */

/** True when the window is compact. */
val LocalIsCompact = compositionLocalOf { false }

/** True on a TV. */
val LocalIsTv = compositionLocalOf { false }

/** True when the window is short. */
val LocalIsShort = compositionLocalOf { false }

/**
 * Outer padding for a full-bleed screen surface: an overscan inset on TV, unless an enclosing
 * surface has already applied it (see [LocalOverscanApplied]).
 */
@Composable
fun overscanPadding(): PaddingValues = overscanPaddingFor(platformIsTelevision, LocalOverscanApplied.current)

/**
 * Pure overscan-padding decision: 16.dp horizontal and 12.dp vertical on TV when not already
 * applied, zero otherwise.
 */
fun overscanPaddingFor(isTelevision: Boolean, alreadyApplied: Boolean): PaddingValues =
    if (isTelevision && !alreadyApplied) PaddingValues(horizontal = 16.dp, vertical = 12.dp)
    else PaddingValues(all = 0.dp)

/**
 * True when an enclosing surface has already applied the overscan inset around its content.
 * While true, [overscanPadding] adds none, so the surface is not double-inset.
 */
val LocalOverscanApplied = compositionLocalOf { false }

/** Top inset reserved above a pushed screen. */
@Composable
fun pushedScreenTopInset(): Dp = pushedScreenTopInsetFor(platformIsTelevision)

/** Pure top-inset decision: 24.dp on TV, 60.dp otherwise. */
fun pushedScreenTopInsetFor(isTelevision: Boolean): Dp = if (isTelevision) 24.dp else 60.dp

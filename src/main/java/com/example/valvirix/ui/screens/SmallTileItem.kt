package com.example.valvirix.ui.screens

import com.example.valvirix.ui.components.AppIconKind

/** One small tile: an icon and a label, with an optional [detail] line under the label,
 *  and an [onClick]. */
internal class SmallTileItem(
    val key: String,
    val label: String,
    val icon: AppIconKind,
    val detail: String? = null,
    val onClick: () -> Unit,
)

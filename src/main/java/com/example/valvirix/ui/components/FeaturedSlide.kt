/*
 * Holds one featured item's display text, image URLs and action callbacks.
 */
package com.example.valvirix.ui.components

/**
 * A regular class, so two slides with equal values are still unequal.
 */
class FeaturedSlide(
    val title: String,
    val imageUrl: String?,
    val subtitle: String,
    val onClick: () -> Unit,
    val backdropUrl: String? = null,
    val rating: String = "",
    val year: String? = null,
    val categoryName: String? = null,
    val isFavorite: Boolean = false,
    val onToggleFavorite: (() -> Unit)? = null,
    val onDetails: (() -> Unit)? = null
)

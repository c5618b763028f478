/*
 * Serializable set of the three kinds a title can be: movie, series or anime.
 */
package com.example.valvirix.domain

import kotlinx.serialization.Serializable

@Serializable
enum class TitleKind { MOVIE, SERIES, ANIME }

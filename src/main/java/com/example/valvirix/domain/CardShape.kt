package com.example.valvirix.domain

import kotlinx.serialization.Serializable

/** How a rail draws its cards. */
@Serializable
enum class CardShape { POSTER }

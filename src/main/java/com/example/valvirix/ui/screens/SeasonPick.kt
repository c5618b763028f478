package com.example.valvirix.ui.screens

import com.example.valvirix.domain.Title

/** A season number together with the titles belonging to it. */
internal class SeasonPick(val season: Int, val titles: List<Title>)

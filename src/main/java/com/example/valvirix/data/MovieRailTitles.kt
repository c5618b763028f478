package com.example.valvirix.data

import com.example.valvirix.domain.Title

/** Rail movies: the movies the API returns for [id], mapped to titles. */
internal suspend fun XtreamContentRepository.loadMovieRailTitles(id: String): List<Title> =
    api.getMovies(id).map { it.toTitle() }

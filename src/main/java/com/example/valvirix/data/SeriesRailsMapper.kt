package com.example.valvirix.data

import com.example.valvirix.domain.Title

/** Loads the series for [folderId] from the Xtream API and maps each one to a [Title]. */
class SeriesRailsMapper(private val repository: XtreamContentRepository) {
    /**
     * Keeps the order the API returns; an empty folder yields an empty list.
     */
    suspend operator fun invoke(folderId: String): List<Title> = repository.api.getSeries(folderId).map { repository.toTitle(it) }
}

/*
 * Adapts the repository's rehydrateRails into a plain (List<Rail>) -> List<Rail> function value.
 */
package com.example.valvirix.data

import com.example.valvirix.domain.Rail

/**
 * Function reference to [XtreamContentRepository.rehydrateRails].
 */
class RehydrateRailsFunction(
    private val repository: XtreamContentRepository,
) : (List<Rail>) -> List<Rail> {

    /**
     * Each call forwards the rail list directly to the repository.
     */
    override fun invoke(rails: List<Rail>): List<Rail> = repository.rehydrateRails(rails)

}

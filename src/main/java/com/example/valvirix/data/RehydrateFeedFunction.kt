/*
 * Adapts the repository's rehydrateFeed into a plain (HomeFeed) -> HomeFeed function value.
 */
package com.example.valvirix.data

import com.example.valvirix.domain.HomeFeed

/**
 * Function reference to [XtreamContentRepository.rehydrateFeed].
 */
class RehydrateFeedFunction(
    private val repository: XtreamContentRepository,
) : (HomeFeed) -> HomeFeed {

    /**
     * Each call forwards the feed directly to the repository.
     */
    override fun invoke(feed: HomeFeed): HomeFeed = repository.rehydrateFeed(feed)

}

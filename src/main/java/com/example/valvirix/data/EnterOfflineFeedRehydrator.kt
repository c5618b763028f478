package com.example.valvirix.data

import com.example.valvirix.domain.HomeFeed

/** Rehydrates a persisted home feed through the content repository. */
internal fun enterOfflineFeedRehydrator(repo: XtreamContentRepository): (HomeFeed) -> HomeFeed =
    repo::rehydrateFeed

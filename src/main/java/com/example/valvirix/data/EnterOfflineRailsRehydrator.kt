package com.example.valvirix.data

import com.example.valvirix.domain.Rail

/** Rehydrates persisted rails through the content repository. */
internal fun enterOfflineRailsRehydrator(repo: XtreamContentRepository): (List<Rail>) -> List<Rail> =
    repo::rehydrateRails

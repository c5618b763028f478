package com.example.valvirix

import com.example.valvirix.data.Session
import com.example.valvirix.data.seedNewCategoryFollows

import kotlinx.coroutines.delay

/**
 * Seeds new-category and favorite follows, checks follows right away, then
 * re-checks them every 30 minutes.
 */
internal suspend fun mainAppFollowsRefresh() {
    Session.seedNewCategoryFollows()
    Session.seedFavoriteFollows()
    Session.checkFollowsNow()
    while (true) {
        // 30 × 60,000 ms = 1,800,000 ms, i.e. 30 minutes; the loop ends only by cancellation.
        delay(30 * 60_000L)
        Session.checkFollowsNow()
    }
}

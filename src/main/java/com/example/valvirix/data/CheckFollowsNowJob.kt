package com.example.valvirix.data

/**
 * Runs the follow check once.
 */
suspend fun Session.checkFollowsNowJob() {
            // Single pass; nothing here repeats or catches failures.
            runFollowCheck()
        }


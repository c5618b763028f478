package com.example.valvirix.data

/** What to do when a title's download is requested. */
sealed interface DownloadPlan {
    /** Nothing useful to do — report this outcome and bail. */
    data class Refuse(val result: DownloadStart) : DownloadPlan

    /** Pick up a saved partial download. */
    data object Resume : DownloadPlan

    /** Start over. [replacesMissingCopy] says we already held a finished file that's gone. */
    data class Fresh(val source: String, val replacesMissingCopy: Boolean) : DownloadPlan
}

package com.example.valvirix.data

/** What a purge reclaimed: how many files, and the bytes freed. */
data class DownloadPurgeResult(val files: Int, val bytes: Long)

package com.example.valvirix.data

/** Where a title's existing download row stands when a download is asked for (see [downloadGate]). */
enum class DownloadGate { NEW, ALREADY_DOWNLOADED, STALE, RESUME, WAITING, RUNNING }

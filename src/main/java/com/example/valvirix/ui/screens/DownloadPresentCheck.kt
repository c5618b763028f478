package com.example.valvirix.ui.screens

import com.example.valvirix.data.DownloadItem
import com.example.valvirix.data.downloadCopyPresent

// Fails open: a check that throws counts the copy as present.
private fun downloadPresentCheck(row: DownloadItem): Boolean =
    try {
        downloadCopyPresent(row)
    } catch (_: Throwable) {
        // Any Throwable, Errors included, reports the copy as present.
        true
    }

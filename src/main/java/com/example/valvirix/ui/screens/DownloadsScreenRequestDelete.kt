package com.example.valvirix.ui.screens

import androidx.compose.runtime.MutableState
import com.example.valvirix.data.DownloadItem

// Stores the item as the one pending deletion.
internal class DownloadsScreenRequestDelete(private val pendingDeleteDelegate: MutableState<DownloadItem?>) :
    Function1<DownloadItem, Unit> {
    /**
     * A later call replaces any item already pending; nothing is queued.
     */
    override fun invoke(it: DownloadItem) {
      pendingDeleteDelegate.value = it
    }
}

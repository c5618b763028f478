package com.example.valvirix.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.example.valvirix.data.DownloadItem

/**
 * Row content for the downloads list, building one DownloadRow per index.
 */
internal class DownloadsScreenIndexedItem(
  private val items: List<DownloadItem>,
  private val first: FocusRequester,
  private val onOpen: (DownloadItem) -> Unit,
  private val onRetry: (DownloadItem) -> Unit,
  private val pendingDeleteDelegate: MutableState<DownloadItem?>,
  ) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item: DownloadItem = items[index]
        // Only the first row takes the initial focus.
        val requester = if (index == 0) first else null
        // Remembered with no keys, so one delete handler serves the row for its lifetime. It
        // writes through the shared state, so it never holds a stale item.
        val onRequestDelete = remember { DownloadsScreenRequestDelete(pendingDeleteDelegate) }
        DownloadRow(item, requester, onOpen, onRetry, onRequestDelete)
    }
  }

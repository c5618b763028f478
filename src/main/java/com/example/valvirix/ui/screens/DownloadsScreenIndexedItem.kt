package com.example.valvirix.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.cache
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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
  ) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    public operator override fun invoke(
      scope: LazyItemScope,
      index: Int,
      composer: Composer,
      changed: Int,
    ) {
      sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
      var dirty = changed
      if ((changed and 6) == 0) {
        dirty = dirty or if (composer.changed(scope)) 4 else 2
      }
      if ((changed and 0x30) == 0) {
        dirty = dirty or if (composer.changed(index)) 32 else 16
      }
      // If the composer reports nothing to redo, the group is skipped and the row's last output
      // kept.
      if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
        if (isTraceInProgress()) {
          traceEventStart(2039820996, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
        }
        val item: DownloadItem = items[index]
        val changed1 = (0xe and dirty) or (0x70 and dirty)
        composer.startReplaceGroup(-1121391063)
        sourceInformation(composer, "CN(i,d)*167@8961L22,167@8882L102:DownloadsScreen.kt#qbe6lm")
        // Only the first row takes the initial focus.
        val requester = if (index == 0) first else null
        sourceInformationMarkerStart(composer, -728908118, "CC(remember):DownloadsScreen.kt#9igjgp")
        // Cached with no invalidation, so one delete handler serves the row for its lifetime. It
        // writes through the shared state, so it never holds a stale item.
        val onRequestDelete = composer.cache(false) { DownloadsScreenRequestDelete(pendingDeleteDelegate) }
        sourceInformationMarkerEnd(composer)
        DownloadRow(
          item,
          requester,
          onOpen,
          onRetry,
          onRequestDelete,
          composer,
          0x6000 or (0xe and (changed1 shr 6)),
        )
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      } else {
        composer.skipToGroupEnd()
      }
    }
  }

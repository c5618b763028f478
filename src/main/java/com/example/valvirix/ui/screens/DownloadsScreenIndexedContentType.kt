/*
 * Gives every download row a null content type; an index outside items throws on lookup.
 */
package com.example.valvirix.ui.screens

import com.example.valvirix.data.DownloadItem

internal class DownloadsScreenIndexedContentType(
  private val items: List<DownloadItem>,
  ) : Function1<Int, Any?> {
    public operator override fun invoke(index: Int): Any? {
      val item: DownloadItem = items[index]
      return null
    }
  }

/*
 * Turns a list index into a row key by passing the index and its download item to key.
 */
package com.example.valvirix.ui.screens

import com.example.valvirix.data.DownloadItem

internal class DownloadsScreenIndexedKey(
  private val key: (Int, Any?) -> Any,
  private val items: List<DownloadItem>,
  ) : Function1<Int, Any> {
    public operator override fun invoke(index: Int): Any {
      val item: Any? = items[index]
      return key(index, item)
    }
  }

/*
 * Maps a list index to the content type computed for that item.
 */
package com.example.valvirix.ui.screens

private class ReminderContentType(
  private val contentType: Function1<Any, Any>,
  private val items: List<Any>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any = contentType(items[index])
}

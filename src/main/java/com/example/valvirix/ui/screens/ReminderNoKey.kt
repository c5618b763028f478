/*
 * A function that ignores its argument and always returns null.
 */
package com.example.valvirix.ui.screens

private object ReminderNoKey : Function1<Any?, Void?> {
  override fun invoke(it: Any?): Void? = null
}

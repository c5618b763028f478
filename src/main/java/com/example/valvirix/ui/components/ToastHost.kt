/*
 * Lets callers display a short text message as a toast.
 */
package com.example.valvirix.ui.components

interface ToastHost {
    fun show(message: String)
}

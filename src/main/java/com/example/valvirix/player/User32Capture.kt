/*
 * JNA stdcall binding to user32's SetWindowDisplayAffinity, used to set capture affinity.
 */
package com.example.valvirix.player

import com.sun.jna.Pointer
import com.sun.jna.win32.StdCallLibrary

internal interface User32Capture : StdCallLibrary {
    fun SetWindowDisplayAffinity(hWnd: Pointer, dwAffinity: Int): Boolean
}

/*
 * Exposes libc setenv to Kotlin via JNA.
 */
package com.example.valvirix.player

import com.sun.jna.Library
import com.sun.jna.Native

/** JNA binding to libc's setenv. */
interface LibC : Library {
    fun setenv(name: String, value: String, overwrite: Int): Int
    companion object {
        /**
         * The native library loads lazily, on first INSTANCE access.
         */
        val INSTANCE: LibC by lazy { Native.load("c", LibC::class.java) }
    }
}

package com.example.valvirix.data

/**
 * Tiny logger printing to stdout with a consistent "[tag]" prefix. Output is
 * on by default and can be turned off through [enabled].
 */
object Log {
    var enabled: Boolean = true

    fun d(tag: String, message: String) {
        if (!enabled) return
        println("[" + tag + "] " + message)
    }

    fun w(tag: String, message: String, error: Throwable? = null) {
        if (!enabled) return
        // With no error the note is empty, so the printed line ends right after the message.
        val errNote = if (error == null) "" else " — ${error::class.simpleName}: ${error.message}"
        println("[" + tag + "] WARN " + message + errNote)
    }
}

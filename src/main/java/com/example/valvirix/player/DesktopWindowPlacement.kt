/*
 * Lets callers query and flip a desktop window's fullscreen state.
 */
package com.example.valvirix.player

interface DesktopWindowPlacement {
    fun isFullscreen(): Boolean
    fun toggle()
}

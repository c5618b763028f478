@file:JvmName("DesktopAppKt")

package com.example.valvirix

import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.window.application

import java.awt.Taskbar
import javax.imageio.ImageIO

const val APP_ICON_RESOURCE = "streameow-pro-icon.png"
const val APP_WINDOW_TITLE = "Streameow Pro"

/**
 * Sets the bundled app icon as the taskbar/Dock icon where the platform supports it.
 */
private fun installDockIcon() {
    if (!Taskbar.isTaskbarSupported()) return
    val taskbar = Taskbar.getTaskbar()
    if (!taskbar.isSupported(Taskbar.Feature.ICON_IMAGE)) return
    // Load the icon through this file's class loader.
    val icon = object {}.javaClass.classLoader
        ?.getResourceAsStream(APP_ICON_RESOURCE)?.use(ImageIO::read) ?: return
    // A missing resource or an unreadable image returns early, keeping the default icon.
    taskbar.iconImage = icon
}

fun main() {
    installDockIcon()
    application {
        // Outside Window: cleared when the application, not the window, leaves composition.
        DisposableEffect(Unit) { DesktopFullscreenPlacementReset() }
        // The main window and the floating mini player.
        ComposableSingletonsDesktopAppKt.appWindows(this)
    }
}

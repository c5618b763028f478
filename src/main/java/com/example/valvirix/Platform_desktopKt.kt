package com.example.valvirix

import kotlin.system.exitProcess

actual fun getPlatform(): Platform = DesktopPlatform()

actual val platformIsTouchHandheld: Boolean = false

/**
 * With this true, platformIsTelevision is always false on desktop.
 */
actual val platformIsDesktop: Boolean = true

actual val platformIsWeb: Boolean = false

actual val platformScalesUiToWindow: Boolean = false

actual val platformHasPerformantBlur: Boolean = true

actual val platformHasSystemFontFallback: Boolean = true

/** Device ids with the dsk- or jvm- prefix both mean the JVM desktop app. */
actual fun oneKeyCoversBothApps(deviceId: String): Boolean =
    deviceId.startsWith("dsk-") || deviceId.startsWith("jvm-")

/**
 * Ends the JVM with status 0; composition effects get no dispose call.
 */
actual fun exitApp() { exitProcess(0) }

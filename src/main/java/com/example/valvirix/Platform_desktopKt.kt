package com.example.valvirix

import kotlin.system.exitProcess

fun getPlatform(): Platform = DesktopPlatform()

/** Handheld touch build. */
val platformIsTouchHandheld: Boolean = false

/**
 * The JVM desktop window. With this true, platformIsTelevision is always false on desktop.
 */
val platformIsDesktop: Boolean = true

/** Browser / WebAssembly build. */
val platformIsWeb: Boolean = false

/** Whether the host's UI scale container scales the UI to the window. */
val platformScalesUiToWindow: Boolean = false

val platformHasPerformantBlur: Boolean = true

val platformHasSystemFontFallback: Boolean = true

/** Device ids with the dsk- or jvm- prefix both mean the JVM desktop app. */
fun oneKeyCoversBothApps(deviceId: String): Boolean =
    deviceId.startsWith("dsk-") || deviceId.startsWith("jvm-")

/**
 * Ends the JVM with status 0; composition effects get no dispose call.
 */
fun exitApp() { exitProcess(0) }

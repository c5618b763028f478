package com.example.valvirix

/** Handheld touch build. */
expect val platformIsTouchHandheld: Boolean

/** The JVM desktop window. */
expect val platformIsDesktop: Boolean

/** Browser / WebAssembly build. */
expect val platformIsWeb: Boolean

/** Whether the host's UI scale container scales the UI to the window. */
expect val platformScalesUiToWindow: Boolean

/** Neither a touch handheld, the desktop, nor the web. */
val platformIsTelevision: Boolean get() =
    !platformIsTouchHandheld && !platformIsDesktop && !platformIsWeb

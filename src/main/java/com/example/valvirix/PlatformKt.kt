package com.example.valvirix

/** Neither a touch handheld, the desktop, nor the web. */
val platformIsTelevision: Boolean get() =
    !platformIsTouchHandheld && !platformIsDesktop && !platformIsWeb

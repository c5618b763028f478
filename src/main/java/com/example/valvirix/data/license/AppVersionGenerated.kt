package com.example.valvirix.data.license

/**
 * The app version of this build.
 */
const val BUILD_APP_VERSION: String = "1.0.37"

/*
 * Names the running platform; in the desktop build, getPlatform returns a DesktopPlatform.
 */
package com.example.valvirix

interface Platform {
    val name: String
}

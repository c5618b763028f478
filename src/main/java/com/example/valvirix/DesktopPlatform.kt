/*
 * Reports the desktop platform's name, including the running JVM's java.version system property.
 */
package com.example.valvirix

class DesktopPlatform : Platform {
    override val name: String = "Desktop (Java ${System.getProperty("java.version")})"
}

/*
 * Builds a greeting for the current platform by passing its name to sayHello.
 */
package com.example.valvirix

class Greeting {
    private val platform = getPlatform()

    fun greet(): String = sayHello(platform.name)
}

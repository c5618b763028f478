/*
 * Formats a greeting: for example, sayHello("Desktop") returns "Hello, Desktop!".
 */
package com.example.valvirix

fun sayHello(to: String): String {
    return "Hello, $to!"
}

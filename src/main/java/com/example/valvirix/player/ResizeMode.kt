/*
 * Lists the three resize modes PlayerState can hold; PlayerState defaults to FIT.
 */
package com.example.valvirix.player

enum class ResizeMode { FIT, FILL, STRETCH }

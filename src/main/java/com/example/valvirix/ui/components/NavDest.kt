/*
 * Pairs a navigation screen with the key for its label.
 */
package com.example.valvirix.ui.components

import com.example.valvirix.ui.nav.Screen

private data class NavDest(val screen: Screen, val labelKey: String)

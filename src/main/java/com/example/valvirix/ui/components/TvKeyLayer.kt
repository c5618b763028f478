/*
 * Keyboard layouts a TV on-screen keyboard can switch between.
 */
package com.example.valvirix.ui.components

enum class TvKeyLayer { Arabic, English }

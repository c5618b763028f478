/*
 * Pairs a success flag with a message that defaults to empty.
 */
package com.example.valvirix.data

data class RotateCodeResult(val ok: Boolean, val message: String = "")

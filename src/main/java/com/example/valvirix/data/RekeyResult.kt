/*
 * Holds a rekey outcome and an upload code that defaults to empty.
 */
package com.example.valvirix.data

data class RekeyResult(
    val outcome: RekeyOutcome,
    val uploadCode: String = ""
)

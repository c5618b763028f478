/*
 * Holds a serializable reply's ok flag and message; missing fields decode as false and empty.
 */
package com.example.valvirix.data

import kotlinx.serialization.Serializable

@Serializable
internal data class OkResp(val ok: Boolean = false, val message: String = "")

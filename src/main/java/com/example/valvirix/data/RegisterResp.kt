package com.example.valvirix.data

import kotlinx.serialization.Serializable

/**
 * Response to [RegisterReq]: `{"ok": <bool>, "registered": <bool>}`.
 *
 * Both fields are optional on the wire and default to `false` when absent.
 */
@Serializable
internal data class RegisterResp(val ok: Boolean = false, val registered: Boolean = false)

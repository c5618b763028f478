package com.example.valvirix.data

import kotlinx.serialization.Serializable

/** A progress tombstone: content key [k] ("u:<url>" or "s:<series id>") removed at [at]. */
@Serializable
data class WireProgressRemoval(val k: String, val at: Long)

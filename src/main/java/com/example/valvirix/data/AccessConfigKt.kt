package com.example.valvirix.data

import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.Json

const val ACCESS_URL = "https://access.appvendor.example/"

/**
 * Reads the access gate JSON from [ACCESS_URL].
 *
 * Any transport / decode error yields null.
 */
suspend fun fetchAccessGate(): AccessGate? {
    val client = workerHttpClient()
    return try {
        val response = client.get(serverUrl("access", ACCESS_URL))
        val text = response.bodyAsText()
        runCatching { accessJson.decodeFromString(AccessGate.serializer(), text) }.getOrNull()
    } catch (_: Throwable) {
        null
    } finally {
        // The client is closed on every exit path, including errors.
        client.close()
    }
}

/**
 * POSTs `{pin, username}` to [ACCESS_URL]. Returns true
 * iff the response says `pinOk`.
 *
 * Any transport / decode error is treated as a failed validation.
 */
suspend fun validateAccessPin(pin: String, username: String): Boolean {
    val client = workerHttpClient()
    return try {
        val body = accessJson.encodeToString(
            AccessPinRequest.serializer(),
            AccessPinRequest(pin = pin, username = username),
        )
        val response = client.post(serverUrl("access", ACCESS_URL)) {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        val text = response.bodyAsText()
        val parsed = runCatching {
            accessJson.decodeFromString(AccessPinResponse.serializer(), text)
        }.getOrNull()
        // Only an explicit true grants access; an unparseable body or a null parse result counts
        // as rejection.
        parsed?.pinOk == true
    } catch (_: Throwable) {
        false
    } finally {
        client.close()
    }
}

/**
 * Unknown server fields are ignored, and a null or invalid value for a field that has a default
 * falls back to that default instead of failing the decode.
 */
private val accessJson = Json {
    ignoreUnknownKeys = true
    isLenient = true
    coerceInputValues = true
}

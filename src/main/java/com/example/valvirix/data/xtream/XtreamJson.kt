package com.example.valvirix.data.xtream

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.ContentType
import io.ktor.serialization.kotlinx.json.json
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/** Lenient JSON for panel answers: unknown keys ignored, nulls and odd types tolerated. */
val xtreamJson = Json {
    ignoreUnknownKeys = true
    isLenient = true
    coerceInputValues = true
    explicitNulls = false
}

/**
 * The client every Xtream request uses by default. Panels often answer JSON as text/html, so the
 * JSON converter is registered for any content type.
 */
fun defaultClient(): HttpClient = HttpClient {
    install(HttpTimeout) {
        connectTimeoutMillis = 15_000
        socketTimeoutMillis = 30_000
    }
    install(ContentNegotiation) {
        json(xtreamJson)
        json(xtreamJson, contentType = ContentType.Any)
    }
}

private fun JsonElement?.content(): String? =
    (this as? JsonPrimitive)?.takeUnless { it.toString() == "null" }?.content?.trim()?.takeIf { it.isNotEmpty() }

fun asStringOrNull(e: JsonElement?): String? = e.content()
fun asLongOrNull(e: JsonElement?): Long? = e.content()?.let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() }
fun asIntOrNull(e: JsonElement?): Int? = asLongOrNull(e)?.toInt()
fun asDoubleOrNull(e: JsonElement?): Double? = e.content()?.toDoubleOrNull()

/** 1, "1" and true count as true; anything else as false. */
fun asBoolFromInt(e: JsonElement?): Boolean = e.content().let { it == "1" || it.equals("true", ignoreCase = true) }

/** A JSON array of strings, or a single non-blank string as a one-item list. */
fun asStringListOrNull(e: JsonElement?): List<String>? = when (e) {
    is JsonArray -> e.mapNotNull { it.content() }
    else -> e.content()?.let { listOf(it) }
}

/** Decodes panel base64 text; text that isn't base64 comes back unchanged. */
fun decodeBase64Soft(s: String): String =
    if (s.isBlank()) s else runCatching { String(Base64.getMimeDecoder().decode(s.trim()), Charsets.UTF_8) }
        .getOrNull()?.takeIf { '\uFFFD' !in it } ?: s

private val timeshiftFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm")

/** The start stamp of a timeshift path, "yyyy-MM-dd:HH-mm" in the machine's zone. */
fun xtreamTimeshiftStamp(epochSec: Long): String =
    timeshiftFormat.format(Instant.ofEpochSecond(epochSec).atZone(ZoneId.systemDefault()))

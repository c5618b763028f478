package com.example.valvirix.data

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/** Single tolerant JSON config for worker-shape DTOs. */
val workerJson: Json = Json {
    ignoreUnknownKeys = true
    isLenient = true
    // Nulls or unknown enum values for non-nullable properties with defaults decode to those
    // defaults instead of failing.
    coerceInputValues = true
    explicitNulls = false
    encodeDefaults = true
}

/**
 * Build an HttpClient with the default engine, configured with the worker
 * defaults (timeouts and JSON content negotiation).
 */
fun workerHttpClient(): HttpClient = HttpClient {
    installWorkerDefaults()
}

fun HttpClientConfig<*>.installWorkerDefaults() {
    install(HttpTimeout) {
        connectTimeoutMillis = 12_000
        // Limits idle time between packets, not total request time; no overall request timeout is
        // set.
        socketTimeoutMillis  = 20_000
    }
    install(ContentNegotiation) {
        json(workerJson)
    }
}

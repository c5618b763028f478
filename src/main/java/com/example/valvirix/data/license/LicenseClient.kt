package com.example.valvirix.data.license

import com.example.valvirix.data.netLog
import com.example.valvirix.data.serverUrl
import com.example.valvirix.data.workerHttpClient
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

/**
 * Client for the license backend: activates/validates a license for a device and fetches the
 * white-label brand config.
 *
 * Best-effort: transport/HTTP failures are logged and yield null.
 */
class LicenseClient(private val client: HttpClient = workerHttpClient()) {

    /** POST action=activate for this device. */
    suspend fun activate(deviceId: String, key: String? = null, email: String? = null): LicenseResult? =
        call("activate", deviceId, key, email)

    /** POST action=validate for this device. */
    suspend fun validate(deviceId: String, key: String? = null, email: String? = null): LicenseResult? =
        call("validate", deviceId, key, email)

    /** GET /api/brand/{id} — white-label branding. Null on a blank id or on failure. */
    suspend fun fetchBrandConfig(brandId: String): BrandConfig? {
        // A blank id returns null before any request is made.
        if (brandId.isBlank()) return null
        return try {
            val resp = client.get(serverUrl("site", SITE_URL) + "/api/brand/$brandId")
            // A non-2xx status yields null without logging, unlike the license calls.
            if (!resp.status.isSuccess()) null else resp.body<BrandConfig?>()
        } catch (e: Throwable) {
            netLog("license fetchBrandConfig failed", e)
            null
        }
    }

    private suspend fun call(
        action: String,
        deviceId: String,
        key: String?,
        email: String?,
    ): LicenseResult? {
        // Any failure, from transport through body decoding, is logged with the action and becomes
        // null, so callers get one result for every kind of error.
        return try {
            val resp = client.post(serverUrl("license", LICENSE_URL)) {
                contentType(ContentType.Application.Json)
                setBody(
                    LicenseRequest(
                        action = action,
                        deviceId = deviceId,
                        key = key,
                        email = email,
                    )
                )
            }
            // A non-2xx response is logged and yields null; its body is never parsed.
            if (!resp.status.isSuccess()) {
                netLog("license $action HTTP ${resp.status}")
                null
            } else {
                resp.body<LicenseResult?>()
            }
        } catch (e: Throwable) {
            netLog("license $action failed", e)
            null
        }
    }

    /**
     * Closes the client this instance was given or created.
     */
    fun close() = client.close()
}

package com.example.valvirix.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.security.SecureRandom

/**
 * 8-char alphanumeric upload code, A-Z + 2-9, no confusing chars (O/0/1/I).
 */
fun generateUploadCode(): String {
    // 32 symbols, so eight picks give 32^8 = 2^40 (about 1.1e12) codes.
    val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    val random = SecureRandom()
    return (1..8).map { alphabet[random.nextInt(alphabet.length)] }.joinToString("")
}

/**
 * Client for the playlists worker. All requests POST to the worker root with a JSON body,
 * and success/error is read from the response `ok` field rather than the HTTP status.
 */
class PlaylistsClient(
    private val client: HttpClient = workerHttpClient(),
) {
    /** Registers [deviceId] with its [uploadCode]. [DeviceRegisterOutcome.REFUSED] means the
     *  server answered but did not register the device; [DeviceRegisterOutcome.UNREACHABLE]
     *  covers blank input, a failed request or a not-ok answer. Never throws. */
    suspend fun registerDevice(
        deviceId: String,
        uploadCode: String,
    ): DeviceRegisterOutcome {
        if (deviceId.isBlank() || uploadCode.isBlank()) return DeviceRegisterOutcome.UNREACHABLE
        return try {
            val resp: RegisterResp = post(RegisterReq(deviceId = deviceId, uploadCode = uploadCode))
            when {
                // `ok` is checked before `registered`, so a not-ok answer is UNREACHABLE even if
                // it also says registered.
                !resp.ok -> DeviceRegisterOutcome.UNREACHABLE
                resp.registered -> DeviceRegisterOutcome.REGISTERED
                else -> DeviceRegisterOutcome.REFUSED
            }
        } catch (e: Throwable) {
            netLog("playlists registerDevice failed", e)
            DeviceRegisterOutcome.UNREACHABLE
        }
    }

    /** Claims (or reads back) this deviceId's upload code. Returns the upload code, or null
*  on any failure (never throws). */
suspend fun claimUploadCode(deviceId: String, licenseKey: String = ""): String? {
    if (deviceId.isBlank()) return null
    return try {
        val resp: ClaimResp = post(ClaimReq(deviceId = deviceId, key = licenseKey))
        // A code is returned only when the answer is ok and the code is non-blank; a code in a
        // not-ok answer is dropped.
        resp.uploadCode?.takeIf { resp.ok && it.isNotBlank() }
    } catch (e: Throwable) {
        netLog("playlists claimUploadCode failed", e)
        null
    }
}

    /** Asks the worker to move the upload-code link from [oldDeviceId] over to
     *  [newDeviceId], authorized by [uploadCode]. Never throws. */
    suspend fun rekeyDevice(
        oldDeviceId: String,
        newDeviceId: String,
        uploadCode: String,
        licenseKey: String = "",
    ): RekeyResult {
        // Blank ids, or moving a device onto itself, are refused locally without a request.
        if (oldDeviceId.isBlank() || newDeviceId.isBlank() || oldDeviceId == newDeviceId) {
            return RekeyResult(RekeyOutcome.REFUSED)
        }
        return try {
            val resp: RekeyResp = post(RekeyReq(deviceId = newDeviceId, oldDeviceId = oldDeviceId, uploadCode = uploadCode, key = licenseKey))
            when {
                resp.ok -> RekeyResult(RekeyOutcome.MIGRATED, resp.uploadCode)
                // A rate-limited answer maps to UNREACHABLE rather than REFUSED, so it stays
                // distinct from the server actually turning the move down.
                resp.status == "rate_limited" -> RekeyResult(RekeyOutcome.UNREACHABLE)
                else -> RekeyResult(RekeyOutcome.REFUSED)
            }
        } catch (e: Throwable) {
            netLog("playlists rekeyDevice failed", e)
            RekeyResult(RekeyOutcome.UNREACHABLE)
        }
    }

    /** Lists this device's playlists; empty on blank input or any failure. */
    suspend fun fetchDevicePlaylists(deviceId: String, uploadCode: String): List<DevicePlaylist> {
        if (deviceId.isBlank()) return emptyList()
        return try {
            val resp: ListResp = post(ListReq(deviceId = deviceId, uploadCode = uploadCode))
            // The list is returned whatever `ok` says, so a not-ok answer yields whatever
            // playlists it carries.
            resp.playlists
        } catch (e: Throwable) {
            netLog("playlists fetchDevicePlaylists failed", e)
            emptyList()
        }
    }

    /** Resolve a playlist via its device (and optional PIN; a blank PIN is sent as none). */
    suspend fun openDevicePlaylist(
        deviceId: String,
        id: String,
        pin: String?,
        uploadCode: String,
    ): PlaylistOpenResult = try {
        // Unlike the other calls, there is no blank-input guard here; every input goes to the
        // worker and only a thrown failure gets the local message.
        val resp: OpenResp =
            post(OpenReq(deviceId = deviceId, id = id, uploadCode = uploadCode, pin = pin?.ifBlank { null }))
        PlaylistOpenResult(
            resp.ok,
            resp.name,
            resp.url,
            resp.locked,
            resp.message,
            hiddenLiveCategories = resp.hiddenLiveCategories,
            epgUrl = resp.epgUrl,
        )
    } catch (e: Throwable) {
        netLog("playlists openDevicePlaylist failed", e)
        PlaylistOpenResult(false, message = "Couldn't reach the server.", reached = false)
    }

    /**
     * Add a playlist server-side (authorized by this device's upload code). Returns true on success.
     */
    suspend fun addDevicePlaylist(
        deviceId: String,
        uploadCode: String,
        name: String,
        url: String,
    ): Boolean {
        // Adding needs the upload code, while listing sends it even when blank.
        if (deviceId.isBlank() || uploadCode.isBlank() || url.isBlank()) return false
        return try {
            val resp: OkResp = post(AddReq(deviceId = deviceId, uploadCode = uploadCode, name = name, url = url))
            resp.ok
        } catch (e: Throwable) {
            netLog("playlists addDevicePlaylist failed", e)
            false
        }
    }

    /**
     * Replace this device's upload code [oldCode] with [newCode] server-side.
     * Never throws — any failure comes back as a normal [RotateCodeResult].
     */
    suspend fun rotateUploadCode(deviceId: String, oldCode: String, newCode: String): RotateCodeResult {
        if (deviceId.isBlank() || oldCode.isBlank() || newCode.isBlank()) {
            return RotateCodeResult(false, "Missing device ID or upload code.")
        }
        return try {
            val resp: OkResp = post(RotateReq(deviceId = deviceId, uploadCode = oldCode, newUploadCode = newCode))
            // The worker's message is passed through unchanged, and may be null.
            RotateCodeResult(resp.ok, resp.message)
        } catch (e: Throwable) {
            netLog("playlists rotateUploadCode failed", e)
            RotateCodeResult(false, "Couldn't reach the server.")
        }
    }

    /** Remove a playlist server-side (authorized by this device's upload code + its own PIN). */
    suspend fun removeDevicePlaylist(
        deviceId: String,
        id: String,
        pin: String?,
        uploadCode: String,
    ): Boolean {
        if (deviceId.isBlank() || id.isBlank()) return false
        return try {
            val resp: OkResp =
                post(RemoveReq(deviceId = deviceId, id = id, uploadCode = uploadCode, pin = pin?.ifBlank { null }))
            resp.ok
        } catch (e: Throwable) {
            netLog("playlists removeDevicePlaylist failed", e)
            false
        }
    }

    /** Copy one of the source device's playlists to the target device, server-side.
 *  Returns true on success. Never throws. */
suspend fun copyPlaylist(
    sourceDeviceId: String,
    sourceUploadCode: String,
    playlistId: String,
    targetDeviceId: String,
    targetUploadCode: String,
): Boolean {
    return try {
        val resp: OkResp = post(CopyReq(
            sourceDeviceId = sourceDeviceId,
            sourceUploadCode = sourceUploadCode,
            playlistId = playlistId,
            targetDeviceId = targetDeviceId,
            targetUploadCode = targetUploadCode,
        ))
        resp.ok
    } catch (e: Throwable) {
        netLog("playlists copyPlaylist failed", e)
        false
    }
}

    private suspend inline fun <reified R> post(body: Any): R {
        // Log on any non-2xx, then decode the body as R.
            val resp = client.post(serverUrl("playlists", "https://api.playlist-worker.example/")) {
                contentType(ContentType.Application.Json)
                setBody(body)
            }
            // Non-2xx answers are only logged, not thrown, because the worker reports failure
            // through the body's `ok` field; if that body can't be decoded as R, body() throws and
            // each caller's catch turns it into its failure value.
            if (resp.status.value !in 200..299) {
                netLog("playlists ${body::class.simpleName} HTTP ${resp.status}")
            }
        return resp.body()
    }

    /**
     * This closes the client given to the constructor too, so other holders of that client can no
     * longer use it.
     */
    fun close() = client.close()
}

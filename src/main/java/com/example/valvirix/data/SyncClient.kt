/*
 * Sends sync reads and writes as JSON POSTs to the same "sync" endpoint, which serverUrl resolves
 * with a fallback base. Both methods skip the request on a blank device id or source. They also
 * turn any thrown error into a logged failure result instead of rethrowing. The HttpClient lives
 * as long as the instance and is released by close.
 */
package com.example.valvirix.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

class SyncClient(
    private val client: HttpClient = workerHttpClient(),
) {
    suspend fun syncGet(deviceId: String, source: String, uploadCode: String, sourceCanon: String? = null): SyncPull {
        // Blank identifiers never reach the network and report failure as SyncPull(false, null).
        if (deviceId.isBlank() || source.isBlank()) return SyncPull(false, null)
        return runCatching {
            val res: HttpResponse = client.post(serverUrl("sync", "https://api.media-sync.example/")) {
                contentType(ContentType.Application.Json)
                setBody(SyncGetRequest(deviceId = deviceId, source = source, uploadCode = uploadCode, sourceCanon = sourceCanon))
            }
            val body: SyncGetResponse = res.body()
            // A reply with ok false drops any data it carried; only a successful reply passes on
            // data and pendingShare.
            if (!body.ok) SyncPull(false, null)
            else SyncPull(true, body.data, body.pendingShare)
        }.getOrElse {
            netLog("sync syncGet failed", it)
            SyncPull(false, null)
        }
    }

    suspend fun syncPut(deviceId: String, source: String, data: SyncData, uploadCode: String, sourceCanon: String? = null, ackPendingShare: String? = null): Boolean {
        if (deviceId.isBlank() || source.isBlank()) return false
        return runCatching {
            val res: HttpResponse = client.post(serverUrl("sync", "https://api.media-sync.example/")) {
                contentType(ContentType.Application.Json)
                setBody(
                    SyncPutRequest(
                        deviceId = deviceId,
                        source = source,
                        uploadCode = uploadCode,
                        sourceCanon = sourceCanon,
                        ackPendingShare = ackPendingShare,
                        data = data,
                    )
                )
            }
            val body: SyncPutResponse = res.body()
            // The result is the server's ok flag alone; a body that cannot be decoded throws and
            // becomes false below.
            body.ok
        }.getOrElse {
            netLog("sync syncPut failed", it)
            false
        }
    }

    /**
     * This closes the shared client, so call it only when the instance is no longer used.
     */
    fun close() = client.close()
}

/*
 * Sends favourite-name sharing requests as JSON POSTs to one worker address: create uploads a
 * device's names with an upload code and reads back a share code and count, and get fetches the
 * names stored under a code. The action field of each private request body tells the server which
 * operation to run. Both methods turn blank input or any thrown error into a result with ok false
 * rather than throwing.
 */
package com.example.valvirix.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.Serializable

class FavShareClient(
    private val client: HttpClient = workerHttpClient(),
) {
    suspend fun create(
        deviceId: String,
        uploadCode: String,
        names: FavShareNames,
    ): FavShareCreated {
        // A blank device id returns before any network call; uploadCode is not checked, so an
        // empty one is still sent.
        if (deviceId.isBlank()) return FavShareCreated(ok = false)
        return try {
            val resp = client.post(serverUrl("favshare", "https://worker.app.example/")) {
                contentType(ContentType.Application.Json)
                setBody(
                    CreateReq(
                        deviceId = deviceId,
                        uploadCode = uploadCode,
                        names = names,
                    ),
                )
            }.body<CreateResp>()
            FavShareCreated(resp.ok, resp.code, resp.count, resp.message)
        } catch (t: Throwable) {
            netLog("favShareCreate failed", t)
            FavShareCreated(ok = false)
        }
    }

    suspend fun get(code: String): FavShareFetched {
        if (code.isBlank()) return FavShareFetched(ok = false)
        return try {
            val resp = client.post(serverUrl("favshare", "https://worker.app.example/")) {
                contentType(ContentType.Application.Json)
                setBody(GetReq(code = code))
            }.body<GetResp>()
            FavShareFetched(resp.ok, resp.names, resp.message)
        } catch (t: Throwable) {
            netLog("favShareGet failed", t)
            FavShareFetched(ok = false)
        }
    }

    fun close() = client.close()

    @Serializable
    private data class CreateReq(
        val action: String = "favShareCreate",
        val appId: String = "YOUR_APP_ID",
        val deviceId: String,
        val uploadCode: String,
        val names: FavShareNames,
    )

    /**
     * Defaults let a JSON reply that lacks fields still decode, for example as ok false, code
     * empty and count 0.
     */
    @Serializable
    private data class CreateResp(
        val ok: Boolean = false,
        val code: String = "",
        val count: Int = 0,
        val message: String = "",
    )

    @Serializable
    private data class GetReq(
        val action: String = "favShareGet",
        val appId: String = "YOUR_APP_ID",
        val code: String,
    )

    @Serializable
    private data class GetResp(
        val ok: Boolean = false,
        val names: FavShareNames? = null,
        val message: String = "",
    )
}

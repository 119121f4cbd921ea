/*
 * Registers a device for push by sending the request that PendingPushRegistration builds, then
 * reduces the reply to SUCCESS, AUTH or RETRY. Any exception, including unparsable JSON, also
 * gives RETRY, so callers only ever see those three outcomes.
 */
package com.obdero.subscriber

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

import org.json.JSONObject

internal class HttpPushApi(
    private val client: OkHttpClient = HttpClients.create(),
    private val base: HttpUrl = BuildConfig.API_BASE_URL.toHttpUrl(),
) : PushApi {
    override fun register(device: String, token: PendingPushRegistration, version: String): PushReply {
        return try {
            client.newCall(token.request(base, device, version)).execute().use { response ->
                if (response.body?.contentType()?.subtype != "json") return PushReply.RETRY
                val source = response.body?.source() ?: return PushReply.RETRY
                // request(65_537) is true once that many bytes are buffered, so bodies over 65,536
                // bytes are refused before being read.
                if (source.request(65_537)) return PushReply.RETRY
                val body = JSONObject(source.readUtf8())
                if (response.code == 401 && body.opt("success") == false && body.opt("error") is String) PushReply.AUTH
                else if (response.code == 200 && body.opt("success") == true) PushReply.SUCCESS else PushReply.RETRY
            }
        } catch (_: Exception) { PushReply.RETRY }
    }
}

/*
 * Calls the subscriber-app JSON routes and turns every outcome into a parsed JSONObject or an
 * AppFailure with a kind. All routes go through post. Verify alone is unauthenticated; it returns
 * the device token that the other calls send as a bearer token.
 */
package com.obdero.subscriber

import java.io.IOException

import okhttp3.CacheControl
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

internal class HttpSubscriberApi(
    private val client: OkHttpClient = HttpClients.create(),
    private val base: HttpUrl = BuildConfig.API_BASE_URL.toHttpUrl(),
) : SubscriberApi, InboxApi {
    /**
     * Construction throws IllegalArgumentException unless the base is HTTPS with no user info and
     * no query.
     */
    init { require(base.isHttps && base.username.isEmpty() && base.password.isEmpty() && base.query == null) }

    private fun post(route: String, body: JSONObject, token: String? = null): JSONObject {
        // Routes resolve relative to base, so with a base ending in a slash, "status" becomes
        // ".../api/subscriber-app/status.php"; FORCE_NETWORK skips any HTTP cache.
        val request = Request.Builder().url(base.resolve("api/subscriber-app/$route.php")!!).cacheControl(CacheControl.FORCE_NETWORK).header("Accept", "application/json")
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
        if (token != null) {
            // A malformed token fails as AUTH before any network call is made.
            if (!validToken(token)) throw AppFailure(FailureKind.AUTH)
            request.header("Authorization", "Bearer $token")
        }
        return try {
            client.newCall(request.build()).execute().use { response ->
                if (response.code == 429) throw AppFailure(FailureKind.RATE_LIMIT)
                if (response.code >= 500) throw AppFailure(FailureKind.SERVER)
                if (response.body?.contentType()?.subtype != "json") throw AppFailure(FailureKind.SERVER)
                val source = response.body?.source() ?: throw AppFailure(FailureKind.SERVER)
                // Bodies larger than 65,536 bytes are rejected as SERVER.
                if (source.request(65_537)) throw AppFailure(FailureKind.SERVER)
                val value = try { JSONObject(source.readUtf8()) } catch (_: Exception) { throw AppFailure(FailureKind.SERVER) }
                // Only verify maps a 409 with ACCOUNT_ALREADY_LINKED; the same reply from another
                // route falls through to SERVER.
                if (route == "verify" && response.code == 409 && value.opt("success") == false && value.opt("code") == "ACCOUNT_ALREADY_LINKED") throw AppFailure(FailureKind.ALREADY_LINKED)
                if (response.code == 401 && value.opt("success") == false) throw AppFailure(FailureKind.AUTH)
                if (!response.isSuccessful || value.opt("success") != true) throw AppFailure(FailureKind.SERVER)
                value
            }
        } catch (failure: AppFailure) { throw failure } catch (_: IOException) { throw AppFailure(FailureKind.NETWORK) }
        catch (_: Exception) { throw AppFailure(FailureKind.SERVER) }
    }

    override fun verify(account: String, surname: String, device: String, version: String): Verified {
        val body = JSONObject().put("account_number", verificationTrim(account)).put("last_name", verificationTrim(surname)).put("device_name", device.take(100)).put("platform", "ANDROID").put("app_version", version.take(32))
        val value = post("verify", body)
        // A missing or invalid device_token in an otherwise successful reply counts as SERVER.
        val token = (value.opt("device_token") as? String)?.takeIf(::validToken) ?: throw AppFailure(FailureKind.SERVER)
        return Verified(token, Subscriber.parse(value))
    }
    /**
     * When before is null the body is {}, which requests the first page.
     */
    override fun inbox(token: String, before: String?): InboxPage = InboxPage.parse(post("notifications", JSONObject().apply { before?.let { put("before_id", it) } }, token))
    override fun dismiss(token: String, id: String) { post("dismiss-notification", JSONObject().put("notification_id", id), token) }
    override fun unlink(token: String) { post("unlink", JSONObject(), token) }
    override fun status(token: String): Subscriber = Subscriber.parse(post("status", JSONObject(), token))
}

/*
 * Holds a push token that matches the allowed pattern, derives a change-detection key from it, and
 * builds the HTTPS POST that registers it for a device.
 */
package com.obdero.subscriber

import java.security.MessageDigest

import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class PendingPushRegistration(private val fcmToken: String) {
    init { require(Regex("[A-Za-z0-9_:.-]{1,2048}").matches(fcmToken)) { "INVALID_PUSH_TOKEN" } }
    override fun toString() = "PendingPushRegistration(REDACTED)"
    /**
     * Lowercase hex SHA-256 of device token, push token and version joined by NUL characters, so a
     * change to any of the three yields a different 64-character key.
     */
    fun signature(deviceToken: String, version: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$deviceToken\u0000$fcmToken\u0000$version".toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }
    fun request(base: HttpUrl, deviceToken: String, version: String): Request {
        // The base must be a bare HTTPS origin on port 443 with root path and no credentials,
        // query or fragment, so the relative endpoint path resolves directly under it.
        require(base.isHttps && base.port == 443 && base.username.isEmpty() && base.password.isEmpty() && base.encodedPath == "/" && base.query == null && base.fragment == null) { "INVALID_PUSH_BASE" }
        require(validToken(deviceToken)) { "INVALID_DEVICE_TOKEN" }
        return Request.Builder().url(base.resolve("api/subscriber-app/push-token.php")!!).header("Authorization", "Bearer $deviceToken").header("Accept", "application/json").post(JSONObject().put("fcm_token", fcmToken).put("platform", "ANDROID").put("app_version", version.take(32)).toString().toRequestBody("application/json; charset=utf-8".toMediaType())).build()
    }
}

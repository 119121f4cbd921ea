/*
 * Looks up a tenant code with an HTTP GET to one fixed directory URL and builds a TenantConfig
 * from the JSON reply. The code's format is checked before any request. The reply is accepted only
 * when the status is 200, the body is JSON, success is true, the returned code equals the
 * requested one, the name and URL are non-blank and the tenant is active. Every other reply throws
 * IllegalStateException.
 */
package com.obdero.subscriber

import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

/** Resolves a public tenant code through the fixed tenant directory only. */
object TenantDirectory {
    private val directoryUrl = "https://tenants.example/api/tenant.php".toHttpUrl()

    @Throws(IOException::class, JSONException::class)
    fun resolve(client: OkHttpClient, code: String): TenantConfig {
        // Allows 2 to 32 characters that start with a lowercase letter or digit, so "a" throws
        // IllegalArgumentException.
        require(code.matches(Regex("^[a-z0-9][a-z0-9_-]{1,31}$")))
        val url = directoryUrl.newBuilder().addQueryParameter("code", code).build()
        client.newCall(
            Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .get()
                .build(),
        ).execute().use { response ->
            if (response.code != 200 || response.body?.contentType()?.subtype != "json") {
                throw IllegalStateException("TENANT_DIRECTORY")
            }
            val body = JSONObject(response.body?.string() ?: throw IllegalStateException("TENANT_DIRECTORY"))
            // opt returns the raw value, so only a JSON boolean true passes and the string "true"
            // fails.
            if (body.opt("success") != true) throw IllegalStateException("TENANT_DIRECTORY")
            val tenant = body.optJSONObject("tenant") ?: throw IllegalStateException("TENANT_DIRECTORY")
            val resolved = TenantConfig(
                code = tenant.optString("tenant_code"),
                displayName = tenant.optString("display_name"),
                apiBaseUrl = tenant.optString("api_base_url"),
            )
            // A missing active field counts as false, which rejects the tenant.
            val active = tenant.optBoolean("active", false)
            if (resolved.code != code || resolved.displayName.isBlank() || resolved.apiBaseUrl.isBlank() || !active) {
                throw IllegalStateException("TENANT_DIRECTORY")
            }
            return resolved
        }
    }
}

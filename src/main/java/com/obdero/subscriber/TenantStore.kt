/*
 * Pins the app to one built-in tenant: read and apiBase return fixed constants and ignore the
 * context. save stores nothing and only checks that the tenant matches them.
 */
package com.obdero.subscriber

import android.content.Context
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

object TenantStore {
    private const val CODE = "demo-tenant"
    private const val NAME = "Demo Tenant"
    private const val API = "https://clients.tenant.example/"

    fun read(context: Context): TenantConfig = TenantConfig(CODE, NAME, API)

    fun save(context: Context, tenant: TenantConfig) {
        // The display name is not compared, and a different code or URL throws
        // IllegalArgumentException.
        require(tenant.code == CODE && tenant.apiBaseUrl == API) { "TENANT_NOT_ALLOWED" }
    }

    fun apiBase(context: Context): HttpUrl = API.toHttpUrl()
}

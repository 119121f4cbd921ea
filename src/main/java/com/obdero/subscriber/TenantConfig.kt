/*
 * Groups a tenant's code, display name and API base URL.
 */
package com.obdero.subscriber

data class TenantConfig(
    val code: String,
    val displayName: String,
    val apiBaseUrl: String,
)

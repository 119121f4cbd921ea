/*
 * Builds a Subscriber from a server JSON reply, checking its required text fields and its portal
 * link.
 */
package com.obdero.subscriber

import org.json.JSONObject

data class Subscriber(
    val name: String,
    val accountNumber: String,
    val internetStatus: String,
    val dueDate: String?,
    val portalUrl: String?,
) {
    /**
     * Matches "active" in any letter case, so "ACTIVE" counts too.
     */
    val active: Boolean get() = internetStatus.equals("active", ignoreCase = true)

    companion object {
        fun parse(json: JSONObject): Subscriber {
            try {
                val row = json.getJSONObject("subscriber")
                // Required fields are trimmed and must then hold 1 to 200 characters; a missing
                // key or a blank value fails.
                fun text(name: String) = row.getString(name).trim().also { require(it.isNotEmpty() && it.length <= 200) }
                // isNull is true for a missing key as well as for JSON null, so both give null.
                fun optional(name: String) = if (row.isNull(name)) null else row.getString(name)
                return Subscriber(text("full_name"), text("account_number"), text("internet_status"), optional("due_date"), safeWebUrl(optional("portal_url")))
            } catch (e: Exception) {
                // Any parsing or validation error becomes a SERVER failure, and the original cause
                // is dropped.
                throw AppFailure(FailureKind.SERVER)
            }
        }
    }
}

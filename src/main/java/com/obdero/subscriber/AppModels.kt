/*
 * Checks and normalises input strings (64-character lowercase hex tokens, trimmed values, HTTPS
 * web URLs and ISO dates), then formats valid dates for a locale. The helpers are independent and
 * share no state.
 */
package com.obdero.subscriber

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal fun validToken(token: String): Boolean = Regex("^[a-f0-9]{64}$").matches(token)

internal fun verificationTrim(value: String): String = value.trim(' ', '\t', '\n', '\r', '\u0000', '\u000b')

internal fun safeWebUrl(value: String?): String? {
    if (value == null || value.length > 2048) return null
    val url = value.toHttpUrlOrNull() ?: return null
    if (!url.isHttps || url.port != 443 || url.username.isNotEmpty() || url.password.isNotEmpty()) return null
    // IP literals fail because the last label must be letters only.
    if (!Regex("^(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z]{2,63}$").matches(url.host)) return null
    return url.toString()
}
internal fun validDate(value: String): Boolean {
    return try { Regex("^\\d{4}-\\d{2}-\\d{2}$").matches(value) && LocalDate.parse(value).year in 1..9999 }
    catch (_: Exception) { false }
}
/**
 * Null or invalid input gives null; 2024-03-05 becomes Mar 5, 2024 in an English locale.
 */
internal fun formatDueDate(value: String?, locale: Locale = Locale.getDefault()): String? =
    value?.takeIf(::validDate)?.let { LocalDate.parse(it).format(DateTimeFormatter.ofPattern("MMM d, yyyy", locale)) }

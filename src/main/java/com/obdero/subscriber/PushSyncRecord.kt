package com.obdero.subscriber

/** success: the signature last registered; retryKey/retryAt/attempts: the backoff of a failing one. */
data class PushSyncRecord(val success: String? = null, val retryKey: String? = null, val retryAt: Long = 0L, val attempts: Int = 0)

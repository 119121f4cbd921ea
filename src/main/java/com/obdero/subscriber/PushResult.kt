/*
 * Sync state plus a suggested wait in milliseconds before syncing again.
 */
package com.obdero.subscriber

data class PushResult(val state: PushState, val retryMillis: Long = 0L)

/*
 * Immutable inbox snapshot holding items, a count, and failure and expired-authentication flags.
 */
package com.obdero.subscriber

/**
 * The count is stored apart from items, not derived from them; the defaults describe an empty,
 * error-free inbox.
 */
data class InboxState(val items: List<InboxItem> = emptyList(), val count: Int = 0, val failed: Boolean = false, val authExpired: Boolean = false)

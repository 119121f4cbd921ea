/*
 * Process-wide holder of the latest push token; received replaces it, or clears it when the
 * pattern fails, then calls onChanged.
 */
package com.obdero.subscriber

object PushRegistration {
    @Volatile private var pending: PendingPushRegistration? = null
    @Volatile internal var onChanged: (() -> Unit)? = null
    internal fun current() = pending
    fun ready() = pending != null
    override fun toString() = "PushRegistration(REDACTED)"
    fun received(token: String) {
        pending = if (Regex("[A-Za-z0-9_:.-]{1,2048}").matches(token)) PendingPushRegistration(token) else null
        onChanged?.invoke()
    }
}

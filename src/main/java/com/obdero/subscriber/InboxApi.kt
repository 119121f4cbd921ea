package com.obdero.subscriber

/** Authenticated inbox route contract. */
interface InboxApi {
    fun inbox(token: String, before: String? = null): InboxPage
    fun dismiss(token: String, id: String)
}

package com.obdero.subscriber

interface SubscriberApi {
    fun verify(account: String, surname: String, device: String, version: String): Verified
    fun status(token: String): Subscriber
    fun unlink(token: String)
}

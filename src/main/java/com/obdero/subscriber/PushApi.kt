/*
 * Sends one registration for a device token and reports the outcome.
 */
package com.obdero.subscriber

fun interface PushApi { fun register(device: String, token: PendingPushRegistration, version: String): PushReply }

/*
 * Forwards FCM callbacks: a new token goes to PushRegistration, and each incoming message starts
 * an inbox sync whatever its content.
 */
package com.obdero.subscriber

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class SubscriberMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) = PushRegistration.received(token)

    override fun onMessageReceived(message: RemoteMessage) = InboxRuntime.syncFromPush()
}

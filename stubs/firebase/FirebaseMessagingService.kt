// Stand-in for Firebase Cloud Messaging's service base class (not served here): the FCM host calls
// onNewToken and onMessageReceived; here the tests call them as it would.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}
    open fun onMessageReceived(message: RemoteMessage) {}
    override fun onBind(intent: Intent?): IBinder? = null
}

class RemoteMessage(bundle: Bundle)

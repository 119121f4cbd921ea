/*
 * Enables Firebase messaging auto-init, fetches the token asynchronously into PushRegistration and
 * reports whether a usable token is held. resumeIfEnabled does this only when auto-init is already
 * on; otherwise it never calls back, and exceptions report false.
 */
package com.obdero.subscriber

import com.google.firebase.messaging.FirebaseMessaging

object PushSetup {
    fun enable(result: (Boolean) -> Unit) {
        try {
            val messaging = FirebaseMessaging.getInstance()
            messaging.isAutoInitEnabled = true
            messaging.token.addOnCompleteListener { task ->
                if (task.isSuccessful) { PushRegistration.received(task.result!!); result(PushRegistration.ready()) } else result(false)
            }
        } catch (_: Exception) { result(false) }
    }

    fun resumeIfEnabled(result: (Boolean) -> Unit) {
        try {
            val messaging = FirebaseMessaging.getInstance()
            if (messaging.isAutoInitEnabled) enable(result)
        } catch (_: Exception) { result(false) }
    }
}

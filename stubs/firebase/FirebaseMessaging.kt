// Stand-in for Firebase Cloud Messaging's client (not served here): the members PushSetup calls. The token is
// made here at random and kept in the app's private storage, like the real registration token; the auto-init
// flag is kept there too and defaults to the manifest's firebase_messaging_auto_init_enabled.
package com.google.firebase.messaging

import android.app.ActivityThread
import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import com.google.android.gms.tasks.CompletedTask
import com.google.android.gms.tasks.Task
import java.security.SecureRandom

class FirebaseMessaging private constructor(private val context: Context) {
    private val prefs = context.getSharedPreferences("firebase-messaging-stand-in", Context.MODE_PRIVATE)

    var isAutoInitEnabled: Boolean
        get() = prefs.getBoolean("auto_init", context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            ?.getBoolean("firebase_messaging_auto_init_enabled", true) ?: true)
        set(value) { prefs.edit().putBoolean("auto_init", value).apply() }

    val token: Task<String>
        get() = synchronized(FirebaseMessaging) {
            val token = prefs.getString("token", null) ?: (id(16) + ":APA91b" + id(96)).also { prefs.edit().putString("token", it).apply() }
            CompletedTask(token)
        }

    private fun id(bytes: Int) = Base64.encodeToString(ByteArray(bytes).also(SecureRandom()::nextBytes), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    companion object {
        @JvmStatic fun getInstance() = FirebaseMessaging(ActivityThread.currentApplication())
    }
}

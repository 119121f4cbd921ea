package com.obdero.subscriber

import android.app.NotificationManager
import android.content.Context

object SubscriberNotifications {
    /** The app's notifications follow the inbox: once it is empty, none stays in the tray. */
    fun updateCount(context: Context, count: Int) {
        if (count == 0) context.getSystemService(NotificationManager::class.java)?.cancelAll()
    }
}

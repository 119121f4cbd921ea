package com.obdero.subscriber

import android.app.Application

class SubscriberApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Once per process, so that a push finds both runtimes ready with no screen open.
        PushRuntime.initialize(this)
        InboxRuntime.initialize(this)
    }
}

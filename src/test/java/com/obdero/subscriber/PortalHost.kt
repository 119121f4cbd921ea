package com.obdero.subscriber

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import coil.Coil
import java.lang.reflect.Field
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.AndroidKeyStoreStandIn
import standin.Portal

/** Runs the app under Robolectric against the portal stand-in, one fresh portal per test. */
@RunWith(RobolectricTestRunner::class)
abstract class PortalHost {
    lateinit var portal: Portal
    val app get() = RuntimeEnvironment.getApplication()

    @Before fun startPortal() {
        AndroidKeyStoreStandIn.install()
        portal = Portal().start()
        // Robolectric keeps static state between tests but gives each one a new app: start them as a new process would.
        // Under PushRuntime's lock, so that no sync of an earlier test can post after the resets.
        synchronized(PushRuntime) {
            for ((owner, name) in listOf(PushRuntime::class.java to "engine", PushRegistration::class.java to "pending", ViewModelProvider.AndroidViewModelFactory::class.java to "_instance")) {
                owner.field(name).set(null, null)
            }
            // A postValue dropped with an earlier test's looper queue leaves its pending value set, and the LiveData never posts again.
            shadowOf(Looper.getMainLooper()).idle()
            LiveData::class.java.field("mPendingData").set(PushRuntime.state, LiveData::class.java.field("NOT_SET").get(null))
        }
        PushRuntime.initialize(app)
        // The app's onCreate built the inbox's client before this portal wrote the trust store it reads.
        InboxRuntime.initialize(app)
        // coil's one ImageLoader per process would answer from an earlier test's cache.
        Coil.reset()
    }

    @After fun stopPortal() = portal.stop()

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { it.settled() }

    fun home(account: String = "100245", surname: String = "Reyes") = launch().apply { verify(account, surname) }

    fun MainActivity.settled() = settle { findViewById<View>(R.id.progress).visibility == View.GONE }

    fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        settled()
    }

    fun MainActivity.verify(account: String, surname: String) {
        findViewById<TextView>(R.id.accountInput).text = account
        findViewById<TextView>(R.id.surnameInput).text = surname
        click(R.id.verifyButton)
    }
}

/** A private field of the app's process-wide objects, which the tests reset or reach between tests. */
fun Class<*>.field(name: String): Field = getDeclaredField(name).apply { isAccessible = true }

fun settle(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
    }
}

package com.obdero.subscriber

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushInboxTest : PortalHost() {
    private fun MainActivity.rows() = findViewById<LinearLayout>(R.id.inboxRows)!!
    private fun LinearLayout.row(index: Int) = getChildAt(index) as LinearLayout
    private fun LinearLayout.title() = (getChildAt(0) as TextView).text.toString()
    private fun token() = KeystoreTokenStore(app).read()!!
    // On the inbox's own thread, after the work queued there: an AtomicFile read drops a write in progress.
    private fun pending() = (InboxRuntime::class.java.field("executor").get(null) as ExecutorService)
        .submit(Callable { InboxPending(app).read(token()) }).get()
    private fun service() = Robolectric.buildService(SubscriberMessagingService::class.java).create().get()
    private fun notification(id: Int, title: String) = JSONObject().put("id", "$id").put("title", title).put("body", "Body $id").put("created_at", "2026-12-11T10:00:00Z")

    @Test fun enablingNotificationsRegistersTheFcmToken() {
        val activity = home()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity.click(R.id.notificationButton)
        settle { activity.text(R.id.notificationStatus) == activity.getString(R.string.push_ready) }
        var fcm: String? = null
        FirebaseMessaging.getInstance().token.addOnCompleteListener { fcm = it.result }
        settle { fcm != null }
        assertEquals(fcm, portal.pushTokens[token()])
    }

    @Test fun refusedPermissionShowsDenied() {
        val activity = home()
        activity.click(R.id.notificationButton)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions.single())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(activity.getString(R.string.push_denied), activity.text(R.id.notificationStatus))
    }

    @Test fun failingRegistrationStaysPendingWithBackoff() {
        val activity = home()
        portal.stop()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity.click(R.id.notificationButton)
        settle { LocalPushSyncStore(app).read().attempts == 1 }
        assertEquals(activity.getString(R.string.push_pending), activity.text(R.id.notificationStatus))
        val retry = LocalPushSyncStore(app).read().retryAt - System.currentTimeMillis()
        assertTrue(retry in 50_000..60_000)
        assertTrue(portal.pushTokens.isEmpty())
    }

    @Test fun inboxListsEveryPageNewestFirst() {
        val notifications = portal.subscriber("100245").getJSONArray("notifications")
        for (id in 100..129) notifications.put(notification(id, "Notice $id"))
        val activity = home()
        settle { activity.rows().childCount == 32 }
        assertEquals(activity.getString(R.string.inbox_heading, 32), activity.text(R.id.inboxHeading))
        assertEquals(activity.getString(R.string.inbox_hint), activity.text(R.id.inboxNote))
        assertEquals("Notice 129", activity.rows().row(0).title())
        val maintenance = activity.rows().row(30)
        assertEquals("Scheduled maintenance", maintenance.title())
        val body = maintenance.getChildAt(1) as TextView
        assertEquals(1, (body.text as Spanned).getSpans(0, body.text.length, ClickableSpan::class.java).size)
        assertEquals(2, body.maxLines)
        maintenance.performClick()
        assertEquals(Int.MAX_VALUE, body.maxLines)
        val notice = activity.rows().row(0)
        val noticeBody = notice.getChildAt(1) as TextView
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) notice.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 10f, noticeBody.top + 5f, 0))
        settle { noticeBody.maxLines == Int.MAX_VALUE }
        val image = maintenance.getChildAt(2) as ImageView
        val path = "/uploads/subscriber-notifications/3f9a1c0d5e7b2a4c6e8f0a1b3c5d7e9f1a2b3c4d5e6f7a8b.webp"
        assertTrue(generateSequence { portal.server.takeRequest(5, TimeUnit.SECONDS) }.any { it.path == path })
        settle { image.drawable != null }
    }

    @Test fun emptyAndUnreachableInboxSayWhy() {
        val activity = home("100310", "Cruz")
        settle { activity.text(R.id.inboxNote) == activity.getString(R.string.inbox_empty) }
        portal.stop()
        activity.click(R.id.refreshButton)
        settle { activity.text(R.id.inboxNote) == activity.getString(R.string.inbox_retry) }
    }

    @Test fun swipeAndAccessibilityDismissHideRowsAndReachThePortal() {
        val activity = home()
        settle { activity.rows().childCount == 2 }
        val row = activity.rows().row(0)
        val time = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to row.width * 0.8f, MotionEvent.ACTION_UP to row.width * 0.8f)) {
            row.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 20f, 0))
        }
        assertEquals(1, activity.rows().childCount)
        assertEquals(activity.getString(R.string.inbox_heading, 1), activity.text(R.id.inboxHeading))
        settle { portal.subscriber("100245").getJSONArray("notifications").length() == 1 && pending().isEmpty() }

        portal.stop()
        assertTrue(activity.rows().row(0).performAccessibilityAction(AccessibilityNodeInfoCompat.ACTION_DISMISS, null))
        assertEquals(0, activity.rows().childCount)
        settle { pending() == setOf("9") && activity.text(R.id.inboxNote) == activity.getString(R.string.inbox_retry) }
        portal.start()
        activity.click(R.id.refreshButton)
        settle { pending().isEmpty() }
        assertEquals(0, portal.subscriber("100245").getJSONArray("notifications").length())
        assertEquals(0, activity.rows().childCount)
    }

    @Test fun pushesRefreshTheInboxAndRegisterNewTokens() {
        val activity = home()
        settle { activity.rows().childCount == 2 }
        portal.subscriber("100245").getJSONArray("notifications").put(notification(20, "Outage over"))
        service().onMessageReceived(RemoteMessage(Bundle()))
        settle { activity.rows().childCount == 3 }
        assertEquals("Outage over", activity.rows().row(0).title())
        service().onNewToken("fcm-token_2")
        settle { portal.pushTokens[token()] == "fcm-token_2" }
    }

    @Test fun aPushRegistrationRefusedInTheBackgroundEndsTheSession() {
        val activity = home()
        portal.devices.clear()
        service().onNewToken("fcm-token_3")
        settle { activity.shown(R.id.verificationPanel) }
        assertEquals(activity.getString(R.string.auth_expired), activity.text(R.id.message))
    }

    @Test fun anInboxRefusedInTheBackgroundEndsTheSession() {
        val activity = home()
        settle { activity.rows().childCount == 2 }
        portal.devices.clear()
        service().onMessageReceived(RemoteMessage(Bundle()))
        settle { activity.shown(R.id.verificationPanel) }
        assertEquals(activity.getString(R.string.auth_expired), activity.text(R.id.message))
        assertEquals(0, activity.rows().childCount)
    }
}

package com.obdero.subscriber

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import java.util.TimeZone
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test fun portalAnswersMapToFailureKinds() {
        val held = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        val trust = HandshakeCertificates.Builder().addTrustedCertificate(held.certificate).build()
        val server = MockWebServer().apply { useHttps(HandshakeCertificates.Builder().heldCertificate(held).build().sslSocketFactory(), false) }
        val api = HttpSubscriberApi(OkHttpClient.Builder().sslSocketFactory(trust.sslSocketFactory(), trust.trustManager).build(), server.url("/"))
        fun kind(code: Int, body: String, type: String = "application/json", call: () -> Unit = { api.status("a".repeat(64)) }): FailureKind {
            server.enqueue(MockResponse().setResponseCode(code).setHeader("Content-Type", type).setBody(body))
            return (runCatching(call).exceptionOrNull() as AppFailure).kind
        }
        val linked = """{"success":false,"code":"ACCOUNT_ALREADY_LINKED"}"""
        assertEquals(FailureKind.RATE_LIMIT, kind(429, "{}"))
        assertEquals(FailureKind.SERVER, kind(503, """{"success":false}"""))
        assertEquals(FailureKind.SERVER, kind(200, "<html>", "text/html"))
        assertEquals(FailureKind.SERVER, kind(200, """{"success":true,"subscriber":{"full_name":""}}"""))
        assertEquals(FailureKind.AUTH, kind(401, """{"success":false,"error":"UNAUTHORIZED"}"""))
        assertEquals(FailureKind.ALREADY_LINKED, kind(409, linked) { api.verify("1", "x", "phone", "0.2.6") })
        assertEquals(FailureKind.SERVER, kind(409, linked))
        server.shutdown()
        assertEquals(FailureKind.NETWORK, (runCatching { api.unlink("a".repeat(64)) }.exceptionOrNull() as AppFailure).kind)
    }

    @Test fun pushSyncMarksSuccessBacksOffAndIgnoresATokenChangedMidCall() {
        val device = "b".repeat(64)
        val devices = object : TokenStore {
            var token: String? = device
            override fun read() = token
            override fun save(token: String) { this.token = token }
            override fun clear() { token = null }
        }
        val markers = object : PushSyncStore {
            var record = PushSyncRecord()
            override fun read() = record
            override fun save(record: PushSyncRecord) { this.record = record }
        }
        var fcm = PendingPushRegistration("fcm-1")
        var reply = PushReply.SUCCESS
        var calls = 0
        var now = 0L
        val engine = PushSyncEngine(devices, { fcm }, markers, { _, _, _ -> calls++; reply }, "0.2.6") { now }
        assertEquals(PushResult(PushState.READY), engine.sync())
        assertEquals(PushResult(PushState.READY), engine.sync())
        assertEquals(1, calls)

        fcm = PendingPushRegistration("fcm-2")
        reply = PushReply.RETRY
        val delays = List(8) { engine.sync().retryMillis.also { now += it } }
        assertEquals(listOf(60_000L, 120_000L, 240_000L, 480_000L, 960_000L, 1_920_000L, 3_600_000L, 3_600_000L), delays)
        assertEquals(9, calls)

        markers.record = PushSyncRecord()
        reply = PushReply.SUCCESS
        val changing = PushSyncEngine(devices, { fcm }, markers, { _, _, _ -> fcm = PendingPushRegistration("fcm-3"); reply }, "0.2.6")
        assertEquals(PushResult(PushState.PENDING, 1), changing.sync())
        assertNull(markers.record.success)
    }

    @Test fun inboxPagesDropBadRowsAndRejectBadPages() {
        fun row(id: String, title: String = "Title") = JSONObject().put("id", id).put("title", title).put("body", "Body").put("created_at", "2026-12-11T10:00:00Z")
        fun page(rows: List<JSONObject>, count: Any = rows.size) = JSONObject().put("notifications", JSONArray(rows)).put("active_count", count).put("next_before_id", JSONObject.NULL)
        val parsed = InboxPage.parse(page(listOf(row("5"), row("5", "Again"), row("0"), row("4", " "), row("3"))))
        assertEquals(listOf("5", "3"), parsed.items.map { it.id })
        assertEquals("Title", parsed.items[0].title)
        for (bad in listOf(page(List(26) { row("${it + 1}") }), page(listOf(row("1")), -1), page(listOf(row("1")), "many"))) {
            assertEquals(FailureKind.SERVER, (runCatching { InboxPage.parse(bad) }.exceptionOrNull() as AppFailure).kind)
        }
    }

    @Test fun inboxTimesShowInThePhonesZone() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Manila"))
        try { assertEquals("Dec 12, 6:30 AM", inboxTime("2026-12-11T17:30:00-05:00")) } finally { TimeZone.setDefault(zone) }
    }

    @Test fun pendingDismissalsBelongToTheirTokenOwner() {
        val pending = InboxPending(RuntimeEnvironment.getApplication())
        pending.save("c".repeat(64), setOf("7", "8"))
        assertEquals(setOf("7", "8"), pending.read("c".repeat(64)))
        assertEquals(emptySet<String>(), pending.read("d".repeat(64)))
    }

    @Test fun notificationsAreClearedOnlyWhenTheInboxIsEmpty() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(NotificationChannel("inbox", "Inbox", NotificationManager.IMPORTANCE_DEFAULT))
        manager.notify(1, Notification.Builder(app, "inbox").setSmallIcon(android.R.drawable.stat_notify_chat).build())
        SubscriberNotifications.updateCount(app, 2)
        assertEquals(1, manager.activeNotifications.size)
        SubscriberNotifications.updateCount(app, 0)
        assertTrue(manager.activeNotifications.isEmpty())
    }
}

package com.obdero.subscriber

import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}

// Stand-in for the subscriber portal (https://clients.tenant.example/) and the tenant directory
// (https://tenants.example/), which can't be had here: okhttp's MockWebServer with TLS on 127.0.0.1:443, serving
// the data of a JSON file (stubs/portal.json, or -Dportal.data). The JVM finds it through -Djdk.net.hosts.file
// (stubs/hosts) and trusts it through the javax.net.ssl.trustStore file that start() writes.
package standin

import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Base64
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

class Portal(dataFile: File = File(System.getProperty("portal.data", "stubs/portal.json"))) {
    val data = JSONObject(dataFile.readText())
    /** device token -> account number of each linked phone */
    val devices = mutableMapOf<String, String>()
    /** device token -> the FCM token registered for it */
    val pushTokens = mutableMapOf<String, String>()
    lateinit var server: MockWebServer

    /** Starts (or, after stop(), starts again) serving this data and these links. */
    fun start(): Portal {
        File(System.getProperty("javax.net.ssl.trustStore")).apply { parentFile?.mkdirs() }.outputStream()
            .use { trust.store(it, System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray()) }
        server = MockWebServer()
        server.protocols = listOf(Protocol.HTTP_1_1)
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(held).build().sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(this@Portal) { answer(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 443)
        return this
    }

    fun stop() = server.shutdown()

    fun subscriber(account: String): JSONObject = subscribers().first { it.getString("account_number") == account }

    private fun subscribers() = data.getJSONArray("subscribers").objects()

    private fun JSONArray.objects() = List(length()) { getJSONObject(it) }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        if (request.getHeader("Host") == "tenants.example") {
            val tenant = data.getJSONArray("tenants").objects()
                .firstOrNull { it.getString("tenant_code") == url.queryParameter("code") && it.getBoolean("active") }
            return if (url.encodedPath == "/api/tenant.php" && tenant != null) json(200, ok().put("tenant", tenant))
            else refuse(404, "TENANT_NOT_FOUND")
        }
        if (request.method == "GET" && url.encodedPath.startsWith("/uploads/subscriber-notifications/")) {
            val image = data.getJSONObject("uploads").optString(url.encodedPath, "")
            return if (image.isEmpty()) MockResponse().setResponseCode(404)
            else MockResponse().setHeader("Content-Type", "image/webp").setBody(Buffer().write(Base64.getDecoder().decode(image)))
        }
        val route = Regex("/api/subscriber-app/([a-z-]+)\\.php").matchEntire(url.encodedPath)?.groupValues?.get(1)
        if (request.method != "POST" || route == null) return refuse(404, "NOT_FOUND")
        val body = JSONObject(request.body.readUtf8().ifEmpty { "{}" })
        if (route == "verify") {
            val subscriber = subscribers().firstOrNull {
                it.getString("account_number") == body.optString("account_number") && it.getString("last_name").equals(body.optString("last_name"), ignoreCase = true)
            } ?: return refuse(401, "VERIFICATION_FAILED")
            if (subscriber.getString("account_number") in devices.values) return json(409, JSONObject().put("success", false).put("code", "ACCOUNT_ALREADY_LINKED"))
            val token = ByteArray(32).also(SecureRandom()::nextBytes).joinToString("") { "%02x".format(it) }
            devices[token] = subscriber.getString("account_number")
            return json(200, view(subscriber).put("device_token", token))
        }
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
        val subscriber = devices[token]?.let(::subscriber) ?: return refuse(401, "UNAUTHORIZED")
        val notifications = subscriber.getJSONArray("notifications")
        return when (route) {
            "status" -> json(200, view(subscriber))
            "unlink" -> { devices.remove(token); pushTokens.remove(token); json(200, ok()) }
            "push-token" -> { pushTokens[token!!] = body.getString("fcm_token"); json(200, ok()) }
            "dismiss-notification" -> {
                (notifications.length() - 1 downTo 0).filter { notifications.getJSONObject(it).getString("id") == body.optString("notification_id") }.forEach(notifications::remove)
                json(200, ok())
            }
            "notifications" -> {
                val active = notifications.objects().sortedByDescending { it.getString("id").toLong() }
                val before = body.optString("before_id").toLongOrNull() ?: Long.MAX_VALUE
                val rest = active.filter { it.getString("id").toLong() < before }
                val page = rest.take(25)
                json(200, ok().put("notifications", JSONArray(page)).put("active_count", active.size)
                    .put("next_before_id", if (rest.size > 25) page.last().getString("id") else JSONObject.NULL))
            }
            else -> refuse(404, "NOT_FOUND")
        }
    }

    private fun view(subscriber: JSONObject) = ok().put("subscriber", JSONObject()
        .put("full_name", subscriber.getString("full_name")).put("account_number", subscriber.getString("account_number"))
        .put("internet_status", subscriber.getString("internet_status")).put("due_date", subscriber.opt("due_date"))
        .put("portal_url", subscriber.opt("portal_url")))

    private fun ok() = JSONObject().put("success", true)

    private fun refuse(code: Int, error: String) = json(code, JSONObject().put("success", false).put("error", error))

    private fun json(code: Int, body: JSONObject) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

    private companion object {
        // One certificate for the whole run: clients built earlier (coil's) keep trusting a restarted portal.
        val held: HeldCertificate = HeldCertificate.Builder().commonName("clients.tenant.example")
            .addSubjectAlternativeName("clients.tenant.example").addSubjectAlternativeName("tenants.example").build()
        val trust: KeyStore = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("portal", held.certificate) }
    }
}

/*
 * Robolectric tests for OkHttp helpers. They cover HttpsFallbackInterceptor when a TLS handshake
 * fails, InMemoryCookieJar's host scoping and expiry, and the extension properties that read a
 * TrackTag out of a RequestTag. The fallback test makes every TLS connection fail through
 * ExpiredFactory and then checks that the exception reaches the caller and that the server never
 * got the path over plain HTTP.
 */
package com.bilibili.lib.okhttp

import com.bilibili.lib.okhttp.track.tag.TrackTag
import com.bilibili.lib.okhttp.track.utils.ipFromTag
import com.bilibili.lib.okhttp.track.utils.rpcTag
import java.net.InetAddress
import java.net.Socket
import java.security.cert.CertificateExpiredException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import localserver.StandInServer
import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OkHttpHelpersTest {

    // A TLS factory whose handshake always fails as an expired certificate would.
    private class ExpiredFactory : SSLSocketFactory() {
        /**
         * Setting CertificateExpiredException as the cause makes the thrown handshake error look
         * like an expired certificate to anything that inspects the cause.
         */
        private fun fail(): Nothing = throw SSLHandshakeException("expired").apply { initCause(CertificateExpiredException()) }
        override fun getDefaultCipherSuites() = arrayOf<String>()
        override fun getSupportedCipherSuites() = arrayOf<String>()
        override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket = fail()
        override fun createSocket(host: String?, port: Int): Socket = fail()
        override fun createSocket(host: String?, port: Int, local: InetAddress?, localPort: Int): Socket = fail()
        override fun createSocket(host: InetAddress?, port: Int): Socket = fail()
        override fun createSocket(a: InetAddress?, port: Int, local: InetAddress?, localPort: Int): Socket = fail()
    }

    /**
     * sslSocketFactory needs a trust manager along with the factory. This one is never consulted,
     * because createSocket throws before any handshake.
     */
    private object TrustAll : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
    }

    @Test
    fun expiredCertificateFailsWithoutCleartextRetry() {
        val server = StandInServer.start()
        server.register("/fallback") { StandInServer.Reply.json("{\"scheme\":\"http\"}") }
        val client = OkHttpClient.Builder().addInterceptor(HttpsFallbackInterceptor())
            .sslSocketFactory(ExpiredFactory(), TrustAll).build()
        // Switching the scheme to https makes the client open the connection through
        // ExpiredFactory, so the request fails in the handshake.
        val url = HttpUrl.get(server.baseUrl() + "/fallback").newBuilder().scheme("https").build()
        assertThrows(SSLHandshakeException::class.java) { client.newCall(Request.Builder().url(url).build()).execute() }
        // The /fallback handler would answer a retry over http; because no request with that path
        // was recorded, the interceptor did not retry in cleartext.
        assertFalse(server.received.any { it.path == "/fallback" })
    }

    @Test
    fun cookiesAndTags() {
        val jar = InMemoryCookieJar()
        val url = HttpUrl.get("http://a.example/path")
        // Max-Age=0 makes old expire at once, so only s is returned for the URL, and a different
        // host gets no cookies at all.
        jar.saveFromResponse(url, listOf(
            Cookie.parse(url, "s=1; Path=/")!!,
            Cookie.parse(url, "old=1; Max-Age=0")!!,
        ))
        assertEquals(listOf("s"), jar.loadForRequest(url).map { it.name() })
        assertEquals(emptyList<String>(), jar.loadForRequest(HttpUrl.get("http://b.example/")).map { it.name() })
        jar.clearAll()
        assertEquals(0, jar.loadForRequest(url).size)

        // ipFromTag reads the address from the TrackTag stored under "track_tag". rpcTag is null
        // because nothing was put for it, and ipFromTag on a plain string is null.
        val tag = RequestTag().put("track_tag", TrackTag("10.0.0.1"))
        assertEquals("10.0.0.1", tag.ipFromTag)
        assertNull(tag.rpcTag)
        assertNull("not a tag".ipFromTag)
    }
}

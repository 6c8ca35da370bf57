/*
 * Builds an OkHttpClient whose TLS socket factory comes from an SSLContext set up with one X509
 * trust manager, and that manager hands every client check, server check and accepted-issuer query
 * to the platform's default trust manager. Any exception during setup is rethrown wrapped in a
 * RuntimeException.
 */
package app.list

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

object UnsafeClientFactory {
    fun createUnsafeClient(): OkHttpClient {
        try {
            val trustAllCerts = arrayOf<TrustManager>(TrustAllManager())
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, trustAllCerts, SecureRandom())
            val sslSocketFactory = sslContext.socketFactory

            val builder = OkHttpClient.Builder()
            // OkHttp takes the socket factory together with the same trust manager instance; index
            // 0 is the array's only element.
            builder.sslSocketFactory(sslSocketFactory, trustAllCerts[0] as X509TrustManager)

            return builder.build()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    private class TrustAllManager : X509TrustManager {
        /**
         * Built once per instance from the default algorithm. A null KeyStore makes the factory
         * use the system's default trusted certificates, and first() throws if no X509 manager is
         * returned.
         */
        private val delegate: X509TrustManager =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
                init(null as KeyStore?)
                trustManagers.filterIsInstance<X509TrustManager>().first()
            }

        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
            delegate.checkClientTrusted(chain, authType)
        }
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            delegate.checkServerTrusted(chain, authType)
        }
        override fun getAcceptedIssuers(): Array<X509Certificate> = delegate.acceptedIssuers
    }
}

/*
 * Wraps OkHttp for synchronous JSON, form and query-string requests, each returning the raw
 * Response for the caller to read and close. QueryParams collects key/value pairs and renders them
 * either as a ?a=b&c=d suffix or as a form body. postForm splits them so the svc pair goes into
 * the URL and the rest into the body, and it uses the long-timeout client on request.
 * getRedirectLocation builds its own client that does not follow redirects, so the Location header
 * can be read.
 */
package app.network

import com.google.gson.JsonObject
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.net.URLEncoder
import javax.inject.Inject

class ApiClient @Inject constructor(
    private val client: OkHttpClient,
    private val clientWithLongTimeOut: OkHttpClient
) {

    /**
     * A null body becomes an empty POST with no media type; all headers, Content-Type included,
     * are added only when auth is non-null.
     */
    fun postJson(url: String, body: JsonObject?, auth: String?): Response {
        val requestBody = body
            ?.toString()
            ?.let { it.toRequestBody() }

        val request = Request.Builder()
            .url(url)
            .apply {
                method("POST", requestBody ?: ByteArray(0).toRequestBody(null, 0, 0))
                auth?.let {
                    if (requestBody != null) addHeader("Content-Type", "application/json; charset=UTF-8")
                    addHeader("cache-control", "no-cache")
                    addHeader("Authorization", it)
                }
            }
            .build()

        // execute blocks the calling thread, so it must not run on Android's main thread; the
        // caller owns the Response.
        return client.newCall(request).execute()
    }

    fun getWithParams(
        url: String,
        params: QueryParams? = null,
        auth: String? = null,
    ): Response {
        // params.toString supplies the leading ?, so url should carry no query of its own; null
        // params append nothing.
        val request = Request.Builder()
            .url("$url${params ?: ""}")
            .apply {
                auth?.let { auth ->
                    addHeader("Authorization", auth)
                }
            }
            .build()

        return client.newCall(request).execute()
    }


    fun postForm(
        url: String,
        params: QueryParams? = null,
        auth: String? = null,
        isLongTimeout: Boolean = false
    ): Response {
        // The "svc" parameter is moved into the URL before the rest become the form body
        val builder = Request.Builder()
            .apply {
                if (params != null) {
                    // removeParam takes svc out of params in place and returns a QueryParams
                    // holding only it. For example, svc=core/batch, params=X and sid=Y give the
                    // URL url?svc=core/batch and the body params=X&sid=Y.
                    this.url("$url${params.removeParam("svc")}")
                } else {
                    this.url(url)
                }
            }

        // This must come after the URL step, because that step has already removed svc from the
        // pairs; FormBody.Builder encodes names and values itself.
        val body = params
            ?.toFormBody()
            ?: ByteArray(0).toRequestBody(null, 0, 0)

        val request = builder
            .post(body)
            .apply {
                auth?.let { auth ->
                    addHeader("cache-control", "no-cache")
                    addHeader("Authorization", auth)
                }
            }
            .build()

        return (if (!isLongTimeout) client else clientWithLongTimeOut).newCall(request).execute()
    }

    fun putJson(url: String, bodyObj: JsonObject, auth: String?): Response {
        val body = bodyObj.toString().toRequestBody()

        val request = Request.Builder()
            .url(url)
            .put(body)
            .apply {
                auth?.let {
                    addHeader("Content-Type", "application/json; charset=UTF-8")
                    addHeader("cache-control", "no-cache")
                    addHeader("Authorization", it)
                }
            }
            .build()

        return client.newCall(request).execute()
    }

    @Throws(IOException::class)
    fun getRedirectLocation(url: String, params: QueryParams? = null, auth: String? = null): String {
        // A new client for each call, with both redirect kinds disabled, so the 3xx response
        // itself is returned. A missing Location yields an empty string, and use closes the
        // response.
        val newClient = OkHttpClient().newBuilder()
            .followRedirects(false)
            .followSslRedirects(false)
            .build()

        val request = Request.Builder()
            .url("$url${params ?: ""}")
            .apply {
                auth?.let { addHeader("Authorization", it) }
            }
            .build()

        val response = newClient.newCall(request).execute()
        return response.use { it.header("Location") ?: "" }
    }

    /**
     * Pairs keep insertion order, and duplicate keys are allowed.
     */
    class QueryParams(private val pairs: MutableList<Pair<String, String>> = ArrayList()) {

        constructor(block: QueryParams.() -> Unit) : this() {
            block()
        }

        private fun String.encode() = URLEncoder.encode(this, "UTF-8")

        private fun Pair<String, String>.separate(): String = "$first=$second"

        /**
         * Values are URL-encoded as UTF-8 only when encode is true; keys are never encoded.
         */
        fun addParam(key: String, value: String, encode: Boolean = false) {
            pairs.add(Pair(key, if (encode) value.encode() else value))
        }

        /**
         * Only the first pair with a matching key is moved; if none matches, the result holds no
         * pairs and renders as nothing.
         */
        fun removeParam(key: String): QueryParams {
            return QueryParams().also {
                pairs.find { pair -> pair.first == key }?.let { pair ->
                    it.addParam(pair.first, pair.second)
                    pairs.remove(pair)
                }
            }
        }

        fun toFormBody() =
            FormBody.Builder()
                .apply {
                    pairs.forEach { add(it.first, it.second) }
                }
                .build()

        /**
         * Example: (svc, core/batch) and (sid, 1) render as ?svc=core/batch&sid=1.
         */
        override fun toString() = pairs
            .foldIndexed("") { i, acc, pair ->
                val prefix = if (i == 0) "?" else "&"
                val data = pair.separate()
                acc + prefix + data
            }

        companion object {

            /**
             * Builds a core/batch call; postForm later moves svc into the URL.
             */
            fun batch(params: String, sid: String) = QueryParams { addBatchParams(params, sid) }

            private fun QueryParams.addBatchParams(params: String, sid: String) {
                addParam("svc", "core/batch")
                addParam("params", params)
                addParam("sid", sid)
            }

        }
    }
}

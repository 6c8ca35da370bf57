/*
 * Sends session and token requests to the server through ApiClient and turns each reply into an
 * ApiResult. Each public method builds QueryParams, usually an svc name, a JSON params string and
 * the sid, then posts or gets them and hands a non-success HTTP status to throwForResponse. A
 * server error that ErrorParser finds becomes an error result; otherwise the method pulls out its
 * value. Every body runs inside executeSafely from ApiRepository, and the two calls that open a
 * session share parseSession, which streams the reply into a Session.
 */
package app.session

import app.network.ApiClient
import app.network.ApiClient.QueryParams
import app.network.ApiRepository
import app.network.ApiResult
import app.network.ErrorParser
import com.google.gson.Strictness
import com.google.gson.Gson
import com.jalberix.wialon.remote.model.Features
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.Session
import com.jalberix.wialon.remote.parser.FeaturesParser
import com.jalberix.wialon.remote.parser.ItemJsonParser
import com.jalberix.wialon.remote.parser.parseJsonBody
import com.google.gson.stream.JsonReader
import okhttp3.Response

class RemoteSessionApi(private val client: ApiClient) : ApiRepository(), SessionApi {
    /**
     * Posts token/list and returns the h field of the first token in the reply array, or an empty
     * string when that token has no h; SessionRepository.getSessionKey treats the empty string as
     * meaning it must create a token.
     */
    override fun requestText(endpoint: String, paramsJson: String, sid: String): ApiResult<String> = executeSafely {
        // The labelled run lets the error branch leave with return@listTokens; that error
        // ApiResult is then the value of run, which is the last expression and so the result of
        // the executeSafely lambda.
        run listTokens@{
            val url = (endpoint + "/wialon/ajax.html")
            val qParams = QueryParams()
            qParams.addParam("svc", "token/list")
            qParams.addParam("params", paramsJson)
            qParams.addParam("sid", sid)
            val response = client.postForm(url, qParams)
            if (!response.isSuccessful) {
                // The HTTP status is checked before the body is read, so an error page is never
                // parsed as JSON.
                this@RemoteSessionApi.throwForResponse(response)
            }
            val jsonResponse = response.body?.parseJsonBody()
            // When parseError returns a value, it is wrapped as the result and the rest of the
            // parsing is skipped.
            ErrorParser.parseError(jsonResponse)?.let { return@listTokens ApiResult<String>(it) }
            // A missing body or a reply that is not an array throws here instead of giving null,
            // and an empty array makes first() throw NoSuchElementException.
            val jsonArray = jsonResponse!!.asJsonArray!!
            val firstToken = jsonArray.first().asJsonObject
            val hash = if (firstToken.has("h")) firstToken.get("h").asString else ""
            return@executeSafely ApiResult<String>(hash)
        }
    }

    /**
     * Posts the svc value core/logout&params={} with the sid and gives Unit when neither the HTTP
     * status nor the body reports an error.
     */
    override fun fetchUser(endpoint: String, sid: String): ApiResult<Unit> = executeSafely {
        run logout@{
            val url = (endpoint + "/wialon/ajax.html")
            val qParams = QueryParams()
            qParams.addParam("svc", "core/logout&params={}")
            qParams.addParam("sid", sid)
            val response = client.postForm(url, qParams)
            if (!response.isSuccessful) {
                this@RemoteSessionApi.throwForResponse(response)
            }
            // parseErrorResponse works on the raw Response, so this method never reads the body
            // itself.
            ErrorParser.parseErrorResponse(response)?.let { return@logout ApiResult<Unit>(it) }
            return@executeSafely ApiResult<Unit>(Unit)
        }
    }

    /**
     * Posts token/update and returns the h field of the reply object, or an empty string when it
     * is absent.
     */
    override fun requestToken(endpoint: String, paramsJson: String, sid: String): ApiResult<String> = executeSafely {
        run updateTokenUnchecked@{
            val url = (endpoint + "/wialon/ajax.html")
            val qParams = QueryParams()
            qParams.addParam("svc", "token/update")
            qParams.addParam("params", paramsJson)
            qParams.addParam("sid", sid)
            val response = client.postForm(url, qParams)
            if (!response.isSuccessful) {
                this@RemoteSessionApi.throwForResponse(response)
            }
            val jsonResponse = response.body?.parseJsonBody()
            ErrorParser.parseError(jsonResponse)?.let { return@updateTokenUnchecked ApiResult<String>(it) }
            // Unlike requestText, the reply is read as a single object, so asJsonObject throws if
            // the server answers with an array.
            val h = jsonResponse!!.asJsonObject.let { v ->
                if (v.has("h")) v.get("h").asString else ""
            }
            return@executeSafely ApiResult<String>(h)
        }
    }

    /**
     * Posts core/use_auth_hash without any sid and passes the raw response straight to
     * parseSession, which does its own status and error checks.
     */
    override fun login(endpoint: String, paramsJson: String): ApiResult<Session> = executeSafely {
        run useAuthHash@{
            val url = (endpoint + "/wialon/ajax.html")
            val qParams = QueryParams()
            qParams.addParam("svc", "core/use_auth_hash")
            qParams.addParam("params", paramsJson)
            return@executeSafely this@RemoteSessionApi.parseSession(this@RemoteSessionApi.client.postForm(url, qParams))
        }
    }

    /**
     * Posts token/login without a sid; the session it opens is parsed by parseSession, the same as
     * login.
     */
    override fun refreshSession(endpoint: String, paramsJson: String): ApiResult<Session> = executeSafely {
        run login@{
            val url = (endpoint + "/wialon/ajax.html")
            val qParams = QueryParams()
            qParams.addParam("svc", "token/login")
            qParams.addParam("params", paramsJson)
            return@executeSafely this@RemoteSessionApi.parseSession(this@RemoteSessionApi.client.postForm(url, qParams))
        }
    }

    /**
     * Posts token/update and returns the h field of the reply;
     * SessionRepository.getSessionForUnits uses it to create a token for a list of units.
     */
    override fun requestSignature(endpoint: String, paramsJson: String, sid: String): ApiResult<String> = executeSafely {
        run updateToken@{
            val url = (endpoint + "/wialon/ajax.html")
            val qParams = QueryParams()
            qParams.addParam("svc", "token/update")
            qParams.addParam("params", paramsJson)
            qParams.addParam("sid", sid)
            val response = client.postForm(url, qParams)
            if (!response.isSuccessful) {
                this@RemoteSessionApi.throwForResponse(response)
            }
            val jsonResponse = response.body?.parseJsonBody()
            if (!response.isSuccessful) {
                this@RemoteSessionApi.throwForResponse(response)
            }
            ErrorParser.parseError(jsonResponse)?.let { return@updateToken ApiResult<String>(it) }
            val h = jsonResponse!!.asJsonObject.let { v ->
                if (v.has("h")) v.get("h").asString else ""
            }
            return@executeSafely ApiResult<String>(h)
        }
    }

    /**
     * Sends a GET to endpoint plus /avl_evts with only the sid, not a post to the ajax path, and
     * gives Unit unless an error is reported.
     */
    override fun fetchUserByName(endpoint: String, sid: String): ApiResult<Unit> = executeSafely {
        run loadEvents@{
            val url = (endpoint + "/avl_evts")
            val qParams = QueryParams()
            qParams.addParam("sid", sid)
            val response = client.getWithParams(url, qParams)
            if (!response.isSuccessful) {
                this@RemoteSessionApi.throwForResponse(response)
            }
            ErrorParser.parseErrorResponse(response)?.let { return@loadEvents ApiResult<Unit>(it) }
            return@executeSafely ApiResult<Unit>(Unit)
        }
    }

    /**
     * Posts token/update and keeps only success or error; SessionRepository.renewSession sends
     * callMode delete through it.
     */
    override fun fetchUserWithPassword(endpoint: String, paramsJson: String, sid: String): ApiResult<Unit> = executeSafely {
        run updateTokenVoid@{
            val url = (endpoint + "/wialon/ajax.html")
            val qParams = QueryParams()
            qParams.addParam("svc", "token/update")
            qParams.addParam("params", paramsJson)
            qParams.addParam("sid", sid)
            val response = client.postForm(url, qParams)
            if (!response.isSuccessful) {
                this@RemoteSessionApi.throwForResponse(response)
            }
            ErrorParser.parseErrorResponse(response)?.let { return@updateTokenVoid ApiResult<Unit>(it) }
            return@executeSafely ApiResult<Unit>(Unit)
        }
    }

    /**
     * This method has its own executeSafely, so login and refreshSession return the ApiResult it
     * builds. The body is streamed key by key with a JsonReader instead of being parsed into a
     * tree.
     */
    private fun parseSession(response: Response): ApiResult<Session> = executeSafely {
        if (!response.isSuccessful) {
            this@RemoteSessionApi.throwForResponse(response)
        }
        // use closes the character stream once parsing ends or throws; the !! makes a missing body
        // throw.
        response.body!!.charStream().use { reader ->
            val jsonReader = JsonReader(reader)
            // LENIENT strictness lets the reader accept JSON that strict parsing would reject.
            jsonReader.setStrictness(Strictness.LENIENT)
            // Missing string keys stay empty and tm stays 0; only errorCode, user and features can
            // be null.
            var reason = ""
            var errorCode: Int? = null
            var baseUrlField = ""
            var eid = ""
            var wSdkVersion = ""
            var localVersion = ""
            var gisGeocode = ""
            var gisSid = ""
            var videoServiceUrl = ""
            var gisRender = ""
            var tm: Long = 0
            var user: Item? = null
            var features: Features? = null
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                // Keys may come in any order. Unknown keys are skipped with skipValue so the
                // reader stays on the next name, and a new Gson is made for the user and features
                // values.
                when (jsonReader.nextName()) {
                    "error" -> errorCode = jsonReader.nextInt()
                    "user" -> user = ItemJsonParser.parseItem(Gson(), jsonReader)
                    "tm" -> tm = jsonReader.nextLong()
                    "eid" -> eid = jsonReader.nextString()
                    "features" -> features = FeaturesParser.parseFeaturesFromReader(Gson(), jsonReader)
                    "base_url" -> baseUrlField = jsonReader.nextString()
                    "reason" -> reason = jsonReader.nextString()
                    "gis_sid" -> gisSid = jsonReader.nextString()
                    "local_version" -> localVersion = jsonReader.nextString()
                    "wsdk_version" -> wSdkVersion = jsonReader.nextString()
                    "gis_render" -> gisRender = jsonReader.nextString()
                    "gis_geocode" -> gisGeocode = jsonReader.nextString()
                    "video_service_url" -> videoServiceUrl = jsonReader.nextString()
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
            // The error is checked only after the whole object has been read. For example,
            // {"error":4} gives Error(4, "") because reason stays empty unless a reason key also
            // appears.
            errorCode?.let {
                return@executeSafely ApiResult<Session>(com.jalberix.wialon.remote.model.Error(it, reason))
            }
            // A reply with neither an error nor a user throws IllegalStateException.
            val parsedUser = user ?: throw IllegalStateException("User not found")
            return@executeSafely ApiResult<Session>(
                Session(
                    eid,
                    wSdkVersion,
                    localVersion,
                    tm,
                    parsedUser,
                    features,
                    baseUrlField,
                    videoServiceUrl,
                    gisSid,
                    gisGeocode,
                    gisRender
                )
            )
        }
    }
}

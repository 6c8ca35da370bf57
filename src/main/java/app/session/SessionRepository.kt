/*
 * Builds the JSON parameter strings for session, token and logout calls, sends them through
 * SessionApi, and turns most replies into plain values with ResponseUnwrapper.unwrap. After a
 * session is created or opened by hash, the user's properties are changed in place: createSession
 * may reset custom properties through one batch call, and both paths merge created unit ids before
 * converting the Session to SessionData. Video keys and unit tokens are looked up or created
 * through token calls that carry the caller's sid.
 */
package app.session

import android.os.Build
import app.batch.BatchBuilder
import app.batch.BatchExecutor
import app.monitoring.SessionService
import app.network.ErrorOnlyResponseParser
import app.network.ResponseUnwrapper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.Gson
import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.remote.model.Session
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import org.json.JSONObject
import ui.UrlHelper

class SessionRepository(
    private val sessionApi: SessionApi,
    private val batchApi: BatchExecutor,
    private val url: UrlHelper
) : SessionService, ResponseUnwrapper() {
    /**
     * The result is not unwrapped, so an error from logout does not throw here.
     */
    override fun logoutUser(sid: String) {
        sessionApi.fetchUser(url.baseUrl(), sid)
    }

    override fun createSession(applicationId: String, osVersion: Long, token: String): SessionData {
        val params = JsonObject()
        params.addProperty("token", token)
        params.addProperty("checkService", "wialon_mobile_client")
        // Example: applicationId "x", device SDK 34 and osVersion 5 give "mwca.x.os34.v5"; the SDK
        // level comes from the device, not from the osVersion argument.
        params.addProperty("appName", "mwca." + applicationId + ".os" + Build.VERSION.SDK_INT + ".v" + osVersion)
        val session = unwrap(sessionApi.refreshSession(url.ajaxUrl(), params.toString()))
        // The user id is the itemId of every property update, so the reset is skipped when it is
        // null.
        if (session.user.id != null) {
            applyCustomProperties(session)
        }
        // This changes session.user.property in place, so it must run before toSessionData below.
        mergeCreatedIds(session)
        // A failure while tagging the crash reporter is only printed, and session creation goes
        // on.
        try {
            FirebaseCrashlytics.getInstance().setUserId(session.user.id.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return session.toSessionData()
    }

    /**
     * Opens a session from an auth hash with an empty operateAs; unlike createSession, no custom
     * properties are reset here.
     */
    override fun login(appId: String, hash: String): SessionData {
        val params = JsonObject()
        params.addProperty("authHash", hash)
        params.addProperty("checkService", "wialon_mobile_client")
        params.addProperty("operateAs", "")
        val session = unwrap(sessionApi.login(url.ajaxUrl(), params.toString()))
        mergeCreatedIds(session)
        return session.toSessionData()
    }

    /**
     * Creates a token for the given units through token/update. For example, unitsIds [1, 2]
     * become "items":[1,2] with at 0 and dur set to duration; the h of the new token is returned.
     */
    override fun getSessionForUnits(duration: Long, unitsIds: LongArray, sid: String): String {
        val unitsJsonArray = JsonArray()
        unitsIds.forEach { unitsJsonArray.add(it) }
        val params = JsonObject()
        params.addProperty("callMode", "create")
        params.addProperty("app", "locator")
        params.addProperty("at", 0)
        params.addProperty("dur", duration)
        params.addProperty("fl", 256)
        // p is sent as a JSON text nested inside a string property, not as an object.
        params.addProperty("p", JSONObject().put("note", "").put("zones", 0).put("tracks", 0).toString())
        params.add("items", unitsJsonArray)
        return unwrap(sessionApi.requestSignature(url.ajaxUrl(), params.toString(), sid))
    }

    /**
     * Returns the remote config flag android_enable_video_v2 and makes no check of any session.
     */
    override fun isSessionValid(): Boolean {
        return Firebase.remoteConfig.getBoolean("android_enable_video_v2")
    }

    /**
     * Looks up a token for the app "Video service" first, and creates one with dur 0 only when the
     * lookup gives an empty string.
     */
    override fun getSessionKey(duration: Long, sid: String): String {
        val params = JsonObject()
        params.addProperty("app", "Video service")
        var videoSessionKey = unwrap(sessionApi.requestText(url.ajaxUrl(), params.toString(), sid))
        if (videoSessionKey.isEmpty()) {
            val createTokenParams = JsonObject()
            createTokenParams.addProperty("callMode", "create")
            createTokenParams.addProperty("app", "Video service")
            createTokenParams.addProperty("dur", 0)
            createTokenParams.addProperty("at", 0)
            // As for unit tokens, p holds JSON as a string.
            createTokenParams.addProperty("p", "{\"videoKey\":\"\"}")
            createTokenParams.addProperty("fl", 9984)
            videoSessionKey = unwrap(sessionApi.requestToken(url.ajaxUrl(), createTokenParams.toString(), sid))
        }
        return videoSessionKey
    }

    override fun removeSession(sid: String) {
        // unwrap is called so that an error from the events request reaches the caller.
        unwrap(sessionApi.fetchUserByName(url.ajaxUrl(), sid))
    }

    /**
     * Deletes the token whose hash is given, through token/update with callMode delete.
     */
    override fun renewSession(token: String, sid: String) {
        val params = JsonObject()
        params.addProperty("callMode", "delete")
        params.addProperty("h", token)
        unwrap(sessionApi.fetchUserWithPassword(url.ajaxUrl(), params.toString(), sid))
    }

    // Resets the stored mobile settings to empty custom properties when any of them is present.
    private fun applyCustomProperties(session: Session) {
        // Returns early when property is null or when all seven fields are null; if any single one
        // is set, all seven names are reset.
        if (session.user.property?.mapProperties == null &&
            session.user.property?.unitIcons == null &&
            session.user.property?.unitNames == null &&
            session.user.property?.driverNames == null &&
            session.user.property?.geofences == null &&
            session.user.property?.trafficLayer == null &&
            session.user.property?.groupUnits == null
        ) {
            return
        }
        val defaultProperty = mapOf(
            "m_mp" to "",
            "m_ui" to "",
            "m_un" to "",
            "m_dn" to "",
            "m_ge" to "",
            "m_mt" to "",
            "m_gu" to ""
        )
        // Builds one item/update_custom_property call per name, seven in all, each with an empty
        // value and an ErrorOnlyResponseParser, and sends them as a single batch.
        val requests = BatchBuilder().apply {
            defaultProperty.forEach { (name, value) ->
                addCallWithParams(
                    "item/update_custom_property",
                    mapOf(
                        "itemId" to JsonPrimitive(session.user.id),
                        "name" to JsonPrimitive(name),
                        "value" to JsonPrimitive(value)
                    ),
                    ErrorOnlyResponseParser(Gson())
                )
            }
        }
        try {
            unwrap(batchApi.executeBatch(url.baseUrl(), requests, session.sessionId))
        } catch (e: Exception) {
            // Failing to reset the properties does not stop the login.
            Unit
        }
    }

    // Merges the hosting-created unit ids into the mobile ones; without hosting ids the list is cleared.
    private fun mergeCreatedIds(session: Session) {
        val property = session.user.property
        // When the mobile list is null, nothing changes.
        if (property != null && property.mobileMonitoringUnitsCreatedIds != null) {
            var createdIds: Set<Long> = emptySet()
            if (session.user.property?.hostingMonitoringUnitsCreatedIds != null) {
                // Example: mobile [1, 2] and hosting [2, 3] give [1, 2, 3]; union keeps the mobile
                // order first and drops duplicates.
                createdIds = session.user.property?.mobileMonitoringUnitsCreatedIds
                    ?.union(session.user.property!!.hostingMonitoringUnitsCreatedIds!!)!!
            }
            session.user.property?.mobileMonitoringUnitsCreatedIds = createdIds.toList()
        }
    }

    companion object {
    }
}

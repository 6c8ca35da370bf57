package app.monitoring

import com.jalberix.wialon.data.model.SessionData

interface SessionService {
    /**
     * Logs in with an auth hash and returns the new session's data.
     */
    fun login(appId: String, hash: String): SessionData
    fun logoutUser(sid: String)
    fun createSession(appToken: String, clientId: Long, token: String): SessionData
    fun removeSession(sid: String)
    fun isSessionValid(): Boolean
    fun getSessionKey(duration: Long, sid: String): String
    /**
     * Driver ids come as a primitive LongArray.
     */
    fun getSessionForUnits(duration: Long, unitsIds: LongArray, sid: String): String
    fun renewSession(token: String, sid: String)
}

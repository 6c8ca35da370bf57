package app.monitoring

import com.jalberix.wialon.data.model.SessionData

interface SessionRemoteRepository {
    /**
     * Returns a non-null SessionData even when the token or server URL is null.
     */
    fun login(token: String?, serverUrl: String?): SessionData
    fun logoutUser(sessionId: String?)
    fun createSession(serverUrl: String?, seconds: Long, token: String?): SessionData
    fun removeSession(sessionId: String?)
    fun isSessionValid(): Boolean
    fun getSessionKey(seconds: Long, token: String?): String
    /**
     * Driver ids come as a primitive LongArray.
     */
    fun getSessionForUnits(unitId: Long, drivers: LongArray, key: String?): String
    fun renewSession(token: String?, sessionId: String?)
}

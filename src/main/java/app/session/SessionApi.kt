/*
 * Declares the session-related remote calls. Each returns an ApiResult holding a String, a
 * Session, or Unit when no payload comes back.
 */
package app.session

import app.network.ApiResult
import com.jalberix.wialon.remote.model.Session

interface SessionApi {
    fun requestText(requestUrl: String, path: String, method: String): ApiResult<String>
    fun fetchUser(sessionId: String, accessToken: String): ApiResult<Unit>
    fun requestToken(host: String, login: String, password: String): ApiResult<String>
    /**
     * login and refreshSession yield a Session, which toSessionData can turn into SessionData.
     */
    fun login(username: String, password: String): ApiResult<Session>
    fun refreshSession(relApi: String, absApi: String): ApiResult<Session>
    fun requestSignature(requestUrl: String, signature: String, path: String): ApiResult<String>
    fun fetchUserByName(manaName: String, password: String): ApiResult<Unit>
    fun fetchUserWithPassword(token: String, userName: String, password: String): ApiResult<Unit>
}

package app.user

import app.network.ResponseUnwrapper
import com.google.gson.JsonObject
import ui.ApiErrorException
import ui.RemoteCallException
import ui.UrlHelper

/**
 * The user's own account on the server: changing the password with the old one.
 */
class UserRemoteRepository(
    private val userApi: RemoteUserApi,
    private val urlHelper: UrlHelper
) : ResponseUnwrapper(), UserRemote {

    /**
     * timezoneId carries the session id: RemotePasswordChanger passes AppSettings.getTimeZoneId(),
     * which the other repositories send as sid. An error answer is thrown as RemoteCallException
     * with the server's code.
     */
    override fun changePassword(userId: Long, currentPassword: String, newPassword: String, timezoneId: String) {
        val paramsJson = JsonObject().apply {
            addProperty("userId", userId)
            addProperty("oldPassword", currentPassword)
            addProperty("newPassword", newPassword)
        }.toString()
        try {
            unwrap(userApi.updatePassword(urlHelper.getBaseUrl(), paramsJson, timezoneId))
        } catch (e: ApiErrorException) {
            throw RemoteCallException(e.code, e.message)
        }
    }
}

/*
 * Contract for changing a user's password remotely; it declares RemoteCallException for Java
 * callers.
 */
package app.user

import ui.RemoteCallException

interface UserRemote {
    @Throws(RemoteCallException::class)
    fun changePassword(userId: Long, currentPassword: String, newPassword: String, timezoneId: String)
}

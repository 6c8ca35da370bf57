/*
 * Implements EventSink by forwarding the id and both passwords to UserRemote.changePassword,
 * together with the time zone id from AppSettings. A RemoteCallException is rethrown as whatever
 * ExceptionMapper.map returns.
 */
package app.user

import app.gateway.EventSink
import app.monitoring.AppSettings
import ui.ExceptionMapper
import ui.RemoteCallException

class RemotePasswordChanger(
        private val sessionLocal: AppSettings,
        private val userRemote: UserRemote
) : EventSink {

    override fun recordEvent(l: Long, currentPassword: String, newPassword: String) {
        try {
            userRemote.changePassword(l, currentPassword, newPassword, sessionLocal.getTimeZoneId())
        } catch (e: RemoteCallException) {
            throw ExceptionMapper.map(e)
        }
    }
}

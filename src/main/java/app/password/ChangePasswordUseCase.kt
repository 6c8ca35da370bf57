/*
 * Records a password change for the session's current user by passing their id and both passwords
 * to the event sink inside executeUseCase; a null current user makes !! throw.
 */
package app.password

import app.gateway.AppSession
import app.gateway.EventSink
import app.usecase.UseCase

class ChangePasswordUseCase(
    private val sessionRepository: AppSession,
    private val userRepository: EventSink

):UseCase<Unit>(){

    fun changePassword (
        currentPassword:String,
        newPassword:String
        ) = executeUseCase {
        userRepository.recordEvent(sessionRepository.getCurrentUser()!!.userId,currentPassword,newPassword)
    }
}

/*
 * Replaces the current session with a given token: pending analytics are flushed, the existing
 * auth token is logged out, and the new token is stored as both the session token and the login
 * token. setToken must run first.
 */
package app.auth.interactor

import app.failure.Failure
import app.gateway.AnalyticsTracker
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class LoginWithToken(
    private val sessionRepository: AppSession,
    private val analyticsRepository: AnalyticsTracker
) : UseCase<Unit>(analyticsRepository) {

    private var keepSession = false
    private lateinit var token: String

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        analyticsRepository.flushEvents()
        val oldToken = sessionRepository.getAuthToken()
        sessionRepository.logout(oldToken)

        // Both setters get the same token, so the session token and the login token match after
        // this call.
        sessionRepository.setSessionToken(token)
        sessionRepository.setLoginToken(token)
        return Unit.toRight()
    }

    fun setToken(token: String, keepSession: Boolean = false): LoginWithToken {
        this.token = token
        this.keepSession = keepSession
        return this
    }
}

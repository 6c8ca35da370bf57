/*
 * Starts a session from a hash: pending analytics are flushed, the current auth token is logged
 * out, and the hash is then stored through setServerName. setHash must run first, because the
 * lateinit hash throws when unset.
 */
package app.auth.interactor

import app.failure.Failure
import app.gateway.AnalyticsTracker
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class LoginWithHash(
    private val sessionRepository: AppSession,
    private val analyticsRepository: AnalyticsTracker
) : UseCase<Unit>(analyticsRepository) {

    private lateinit var hash: String

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        analyticsRepository.flushEvents()
        // The old token is read before logout, so the session that gets ended is the one that was
        // active.
        val oldToken = sessionRepository.getAuthToken()
        sessionRepository.logout(oldToken)

        sessionRepository.setServerName(hash)
        return Unit.toRight()
    }

    fun setHash(hash: String): LoginWithHash {
        this.hash = hash
        return this
    }
}

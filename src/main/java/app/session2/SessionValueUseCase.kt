/*
 * Hands the session's monitoring mode to executeUseCase, and observe returns the flow of Either
 * results it builds.
 */
package app.session2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import kotlinx.coroutines.flow.Flow

class SessionValueUseCase(private val sessionRepository: AppSession) : UseCase<Int>() {

    fun observe(): Flow<Either<Failure, Int>> = executeUseCase {
        sessionRepository.getMonitoringMode()
    }
}

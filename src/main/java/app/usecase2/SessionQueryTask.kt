/*
 * Reads the window size held by the session and returns it through toRight.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase

class SessionQueryTask(private val sessionRepository: AppSession) : UseCase<Any>() {
    override suspend fun invokeUseCase(): Either<Failure, Any> =
        toRight { sessionRepository.getWindowSize() }
}

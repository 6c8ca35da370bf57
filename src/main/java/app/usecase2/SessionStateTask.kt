/*
 * Returns the server time reported by the session through toRight.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase

class SessionStateTask(private val session: AppSession) : UseCase<Any>() {
    override suspend fun invokeUseCase(): Either<Failure, Any> =
        toRight { session.getServerTime() }
}

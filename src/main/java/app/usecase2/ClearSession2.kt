/*
 * Use case that asks the session gateway to refresh its session and then returns Unit as a Right.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class ClearSession2(
    private val sessionRepository: AppSession
) : UseCase<Unit>() {

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        sessionRepository.refreshSession()
        return Unit.toRight()
    }
}

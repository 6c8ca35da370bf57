/*
 * Returns the session's launch count as a Right. Nothing is configured and no state is kept
 * between runs.
 */
package app.geofence.commands

import app.gateway.AppSession
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

@Suppress("UNCHECKED_CAST")
class GetSessionStateTask constructor(
    private val sessionRepository: AppSession
) : UseCase<Int>() {

    override suspend fun invokeUseCase(): Either<Failure, Int> =
        EitherFactory.toRight(sessionRepository.getLaunchCount())
}

package app.geofence.commands

import app.gateway.AppSession
import usecase.Either
import app.usecase.EitherFactory
import usecase.Failure
import app.usecase.UseCase

@Suppress("UNCHECKED_CAST")
class GetSessionStateTask constructor(
    private val sessionRepository: AppSession
) : UseCase() {

    /**
     * The Right value is the session's filter count.
     */
    override suspend fun invokeUseCase(): Either<Failure, Int> =
        EitherFactory.toRight(sessionRepository.getFilterCount())
}

package app.usecase2

import app.gateway.AppSession
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

/**
 * Фасад для получения сведений о настройке времени сессии.
 */
class GetSessionTime(
    private val sessionRepository: AppSession
) : UseCase<Boolean>() {

    /**
     * Returns the clustering-already-changed flag from the session and never produces a Left.
     */
    override suspend fun invokeUseCase(): Either<Failure, Boolean> {
        return EitherFactory.toRight(sessionRepository.isClusteringAlreadyChanged())
    }
}

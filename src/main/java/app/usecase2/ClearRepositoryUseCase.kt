/*
 * Clears the playback controller's streams, then returns a Right of Unit; an exception from
 * clearStreams propagates instead of becoming a Left.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.PlaybackController
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class ClearRepositoryUseCase(
    private val repository: PlaybackController
) : UseCase<Unit>() {

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        repository.clearStreams()
        return EitherFactory.toRight(Unit)
    }
}

/*
 * Clears the track repository and reports success as Right(Unit). An exception thrown by
 * clearTracks escapes invokeUseCase instead of becoming a Left.
 */
package app.tracks

import app.failure.Failure
import app.gateway.TrackRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class ClearTracksCacheUseCase(private val tracksRepository: TrackRepository) : UseCase<Unit>() {
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        tracksRepository.clearTracks()
        return EitherFactory.toRight(Unit)
    }
}

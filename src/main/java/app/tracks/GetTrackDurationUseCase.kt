/*
 * Emits, for a unit, the Long that getTrackPointCount returns, wrapped by executeUseCase; no
 * duration is computed here.
 */
package app.tracks

import app.failure.Failure
import app.gateway.TrackRepository
import app.usecase.Either
import app.usecase.UseCase
import kotlinx.coroutines.flow.Flow

class GetTrackDurationUseCase (
    private val tracksRepository: TrackRepository
) : UseCase<Unit>() {

    operator fun invoke(unitId: Long): Flow<Either<Failure, Long>> =
        executeUseCase { tracksRepository.getTrackPointCount(unitId) }
}

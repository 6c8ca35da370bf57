/*
 * Looks up the position for a coordinate, a sens value and an index through the track repository,
 * and emits it wrapped by executeUseCase.
 */
package app.tracks

import app.failure.Failure
import app.gateway.TrackRepository
import app.usecase.Either
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.Position
import kotlinx.coroutines.flow.Flow

class GetPositionUseCase (
    private val tracksRepository: TrackRepository
) : UseCase<Unit>() {

    /**
     * A null from getPositionAt fails the !! with NullPointerException inside the block, so a null
     * Position is never emitted.
     */
    operator fun invoke(
        latitude: Double,
        longitude: Double,
        sens: Int,
        index: Int
    ): Flow<Either<Failure, Position>> =
        executeUseCase { tracksRepository.getPositionAt(latitude, longitude, sens, index)!! }
}

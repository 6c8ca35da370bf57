/*
 * Resolves a unit id to its unit, then fetches that unit's track points for a time, passing the
 * distance measure string along unchanged.
 */
package app.tracks

import app.failure.Failure
import app.gateway.TrackRepository
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.UseCase
import kotlinx.coroutines.flow.Flow

class GetTrackPointsUseCase (
    private val tracksRepository: TrackRepository,
    private val itemRepository: UnitRepository
) : UseCase<Unit>() {

    operator fun invoke(
        unitId: Long,
        unixTime: Long,
        distanceMeasureForAddressString: String
    ): Flow<Either<Failure, List<TrackPoint>>> =
        executeUseCase {
            // getTrackPoints takes the unit object, not the id, so this lookup must come first.
            val unit = itemRepository.getUnit(unitId)
            tracksRepository.getTrackPoints(unit, unixTime, distanceMeasureForAddressString)
        }
}

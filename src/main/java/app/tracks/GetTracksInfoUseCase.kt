/*
 * Fetches track info for a unit between timeFrom and timeTo. A null from getTracksInfo fails the
 * !! with NullPointerException inside executeUseCase rather than being emitted.
 */
package app.tracks

import app.failure.Failure
import app.gateway.TrackRepository
import app.usecase.Either
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.tracks.TracksInfo
import kotlinx.coroutines.flow.Flow

class GetTracksInfoUseCase (
    private val tracksRepository: TrackRepository
) : UseCase<Unit>() {

    operator fun invoke(unitId: Long, timeFrom: Long, timeTo: Long):
            Flow<Either<Failure, TracksInfo>> =
        executeUseCase {
            tracksRepository.getTracksInfo(unitId, timeFrom, timeTo)!!
        }
}

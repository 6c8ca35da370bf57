/*
 * Emits the list that getTrackEvents returns. It passes no unit or time range, so nothing here
 * picks which events come back.
 */
package app.tracks

import app.failure.Failure
import app.gateway.TrackRepository
import app.usecase.Either
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.UnitEvent
import kotlinx.coroutines.flow.Flow

class GetUnitEventsUseCase (
    private val tracksRepository: TrackRepository
) : UseCase<Unit>() {

    operator fun invoke(): Flow<Either<Failure, List<UnitEvent>>> =
        executeUseCase { tracksRepository.getTrackEvents() }
}

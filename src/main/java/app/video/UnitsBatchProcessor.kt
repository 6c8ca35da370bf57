package app.video

import app.access.VideoAccessPolicy
import app.gateway.ObjectDataSource
import app.gateway.UnitRepository
import com.jalberix.wialon.domain.entities.AppUnit
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

class UnitsBatchProcessor(
    private val repository: UnitRepository,
    private val commandRepository: ObjectDataSource
) : UseCase<List<AppUnit>>() {

    override suspend fun invokeUseCase(): Either<Failure, List<AppUnit>> {
        val units = repository.getActiveUnits()
        // The id array is built twice from the same list, so both lookups receive identical ids in
        // the same order.
        val objectTags = commandRepository.getObjectTags(units.map { it.id }.toLongArray())
        val unitFileIntervals = repository.getUnitSensorValues(units.map { it.id }.toLongArray())

        // Apply video access to every unit from its tags and file intervals (empty when missing)
        units.forEach { unit ->
            VideoAccessPolicy.applyVideoAccess(
                unit,
                objectTags[unit.id] ?: emptyList(),
                unitFileIntervals[unit.id] ?: emptyList(),
                true
            )
        }

        return EitherFactory.toRight(units)
    }
}

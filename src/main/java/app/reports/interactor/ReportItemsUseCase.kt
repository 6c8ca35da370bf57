/*
 * Gathers the items a report can target (units, unit groups, geofences and geofence groups) from
 * two repositories into one ItemsForReports, wrapped as a Right.
 */
package app.reports.interactor

import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import app.gateway.GeoFenceRepository
import app.gateway.UnitRepository
import com.jalberix.wialon.domain.entities.reports.ItemsForReports
import app.failure.Failure

class ReportItemsUseCase(
    private val repository: UnitRepository,
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<ItemsForReports>() {

    override suspend fun invokeUseCase(): Either<Failure, ItemsForReports> {
        // The four repository calls run one after another, in argument order.
        return EitherFactory.toRight(
            ItemsForReports(
                repository.getUnits(),
                repository.getGroups(),
                geoFenceRepository.getGeoFences(),
                geoFenceRepository.getGeoFencesGroups()
            )
        )
    }
}

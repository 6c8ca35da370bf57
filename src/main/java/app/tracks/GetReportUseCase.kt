package app.tracks

import app.failure.Failure
import app.gateway.ReportRepository
import app.gateway.TrackRepository
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.reports.ReportsSettings
import kotlinx.coroutines.flow.Flow

class GetReportUseCase (
    private val tracksRepository: TrackRepository,
    private val itemRepository: UnitRepository,
    private val reportsRepository: ReportRepository
) : UseCase<Unit>() {

    operator fun invoke(
        unitId: Long,
        unixTimeFrom: Long,
        unixTimeTo: Long,
        findOperator: Boolean,
        withDriver: Boolean,
        withEventsRequired: Boolean,
        withTopEventsRequired: Boolean,
        withOperatorsRequired: Boolean,
        withDriversRequired: Boolean,
        distanceMeasureForAddressString: String
    ): Flow<Either<Failure, Int>> = executeUseCase {
        // The unit is removed first, so getUnit below always runs after the removal; keep this
        // order.
        itemRepository.removeUnit(unitId)

        val unit = itemRepository.getUnit(unitId)
        var reportTemplate: ReportsSettings? = null
        // Settings are fetched only when withDriver is set. Any failure is printed and ignored, so
        // the report is built with a null template.
        if (withDriver) {
            try {
                reportTemplate = reportsRepository.getReportSettings(unitId)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        tracksRepository.loadTracks(
            unit, unixTimeFrom, unixTimeTo, reportTemplate, findOperator,
            withEventsRequired, withTopEventsRequired, withOperatorsRequired,
            withDriversRequired, distanceMeasureForAddressString
        )
    }
}

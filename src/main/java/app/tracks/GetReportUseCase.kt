/*
 * Loads a unit's tracks for a time range and emits the Int that loadTracks returns. The unit is
 * removed from the unit repository and then fetched again. Report settings may be fetched next,
 * and then every flag except withSpeedings goes to loadTracks.
 */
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
        withRegisteredEvents: Boolean,
        withSpeedings: Boolean,
        withFillings: Boolean,
        withDrains: Boolean,
        withCharges: Boolean,
        withParkings: Boolean,
        distanceText: String
    ): Flow<Either<Failure, Int>> = executeUseCase {
        // Runs before getUnit, so the unit passed on is the one read after the removal.
        itemRepository.removeUnit(unitId)

        val unit = itemRepository.getUnit(unitId)
        var reportSettings: ReportsSettings? = null
        // Settings are fetched only when withSpeedings is set. Any failure is printed and ignored, so
        // the report is built with null settings.
        if (withSpeedings) {
            try {
                reportSettings = reportsRepository.getReportSettings(unitId)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // withSpeedings is not passed here. It changes the result only through whether
        // reportSettings is null.
        tracksRepository.loadTracks(
            unit, unixTimeFrom, unixTimeTo, reportSettings, withRegisteredEvents,
            withFillings, withDrains, withCharges,
            withParkings, distanceText
        )
    }
}

/*
 * Serves report settings and templates and runs report generation. executeReport clears local
 * storage, renders the report remotely and calls the geofence remote, then saves the bytes as a
 * PDF and returns its path. The isRunning flag is shared across calls and blocks a second
 * executeReport while one is in progress. The finally block resets the flag and publishes
 * REPORT_READY whether the run succeeded or failed.
 */
package app.reports2

import app.event.EventPublisher
import app.event.EventType
import app.gateway.ReportRepository
import app.geofence2.GeoFenceRepository as GeoFenceRemote
import app.monitoring.AppSettings as SessionLocal
import app.sync2.WialonApi as ItemRemote
import app.units.UnitsRemote
import app.errors.UseCaseException
import com.jalberix.wialon.data.repository.BaseRepository
import com.jalberix.wialon.domain.entities.reports.ItemType
import com.jalberix.wialon.domain.entities.reports.ReportResult
import com.jalberix.wialon.domain.entities.reports.ReportsSettings
import com.jalberix.wialon.domain.entities.reports.Template
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import ui.ApiErrorException
import ui.ExceptionMapper

class ReportsRepositoryImpl(
    private val reportsLocal: ReportsLocalSource,
    private val reportsRemote: ReportsRemoteSource,
    private val sessionLocal: SessionLocal,
    private val geoFenceRemote: GeoFenceRemote,
    private val batchRemote: UnitsRemote,
    private val itemRemote: ItemRemote,
    private val eventObservable: EventPublisher
) : BaseRepository(), ReportRepository {

    /**
     * Set only inside executeReport and cleared in its finally block.
     */
    private var isRunning: Boolean = false

    override fun getReportSettings(resourceId: Long): ReportsSettings {
        val timeZone = sessionLocal.getTimeZoneId()
        return reportsRemote.getReportsSettings(resourceId, timeZone).toReportsSettings()
    }

    override fun getTemplates(): List<Template> {
        // When the session has no templates, the result is an empty list.
        return sessionLocal.getReportTemplates()?.toTemplates().orEmpty()
    }

    @Throws(UseCaseException::class, IOException::class, ApiErrorException::class)
    override fun executeReport(
        itemId: Long,
        resourceId: Long,
        name: String,
        template: Template,
        intervalFrom: Long,
        intervalTo: Long,
        pageOrientation: String
    ): ReportResult {
        // This throw comes before the try, so it reaches the caller unmapped, leaves the flag set
        // and publishes no event.
        if (isRunning) throw ApiErrorException()
        isRunning = true

        try {
            reportsLocal.clear()

            // Example: a geofence or geofence-group template with itemId 42 and resourceId 7
            // renders with id 7 and subject 42. Any other item type renders with id 42 and subject
            // 0.
            val id =
                if (template.itemType == ItemType.GEOFENCES || template.itemType == ItemType.GEOFENCES_GROUPS) {
                    resourceId
                } else {
                    itemId
                }

            val subj =
                if (template.itemType == ItemType.GEOFENCES || template.itemType == ItemType.GEOFENCES_GROUPS) {
                    itemId
                } else {
                    0L
                }

            val result = reportsRemote.renderReport(
                id,
                template.resourceId,
                template.id,
                intervalFrom,
                intervalTo,
                sessionLocal.getCurrentUnitSnapshot().timeZone.rawOffset,
                sessionLocal.getReportProperties(),
                pageOrientation,
                sessionLocal.getTimeZoneId(),
                subj
            )

            // This runs only after rendering succeeded. If it throws, the report is not saved.
            geoFenceRemote.createZonesLayer(
                sessionLocal.getUserId(),
                sessionLocal.getVisibleGeoFencesMap(),
                sessionLocal.getPageCount(),
                sessionLocal.getTimeZoneId()
            )

            val fromDate = formatDate(intervalFrom)
            val toDate = formatDate(intervalTo)
            // When both ends format to the same day, the name carries one date; otherwise it
            // carries dd.MM.yyyy-dd.MM.yyyy.
            val dateInterval = if (fromDate != toDate) {
                "$fromDate-$toDate"
            } else {
                fromDate
            }
            // The file is named name_templateName_interval.pdf, built from the given name, the
            // template's name and the date text.
            val resultPath = reportsLocal.saveReport(
                result,
                "${name}_${template.name}_$dateInterval.pdf"
            )
            return ReportResult(resultPath)
        } catch (e: Exception) {
            // Only ApiErrorException is passed through ExceptionMapper.mapApiError. Every other
            // exception is rethrown unchanged.
            throw if (e is ApiErrorException) ExceptionMapper.mapApiError(e) else e
        } finally {
            isRunning = false
            eventObservable.notify(EventType.REPORT_READY)
        }
    }

    override fun isReportRunning(): Boolean = !isRunning

    override fun getLastReportResult(): ReportResult = ReportResult(reportsLocal.getLastResultPath())

    /**
     * A new SimpleDateFormat is created on each call with no time zone set, so the formatted day
     * follows the JVM default zone.
     */
    fun formatDate(timeInMillis: Long): String =
        SimpleDateFormat("dd.MM.yyyy", Locale.US).format(timeInMillis)
}

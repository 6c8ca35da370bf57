/*
 * Declares the remote calls that render a report into raw bytes and that fetch a resource's report
 * settings for a time zone.
 */
package app.reports2

import com.jalberix.wialon.data.repository.reports.ReportsSettingsData

interface ReportsRemoteSource {
    fun renderReport(
        itemId: Long,
        resourceId: Long,
        templateId: Long,
        intervalFrom: Long,
        intervalTo: Long,
        tzOffset: Int,
        format: String,
        pageOrientation: String,
        timeZone: String,
        subjectId: Long
    ): ByteArray

    fun getReportsSettings(resourceId: Long, timeZone: String): ReportsSettingsData
}

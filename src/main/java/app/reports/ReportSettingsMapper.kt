/*
 * Copies the four speeding and message-interval fields of a remote settings model into the
 * repository's ReportsSettingsData, one field to one field.
 */
package app.reports

import com.jalberix.wialon.data.repository.reports.ReportsSettingsData
import com.jalberix.wialon.remote.model.reports.ReportSettingsModel

fun ReportSettingsModel.toSettingsData(): ReportsSettingsData {
    return ReportsSettingsData(
        speedingMode = this.speedingMode,
        speedLimit = this.speedLimit,
        speedingMinDuration = this.speedingMinDuration,
        maxMessagesInterval = this.maxMessagesInterval
    )
}

/*
 * Declares the remote calls for unit, login and report-template data. Unit fetches return lists of
 * Any grouped by ObjectType, so callers can store them per type, as UnitsSyncRepository does with
 * fetchMonitoringUnits.
 */
package app.units

import app.access2.ObjectType

import com.jalberix.wialon.data.model.DataToUpdatePostLogin
import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon.data.repository.reports.ReportTemplateData

interface UnitsRemote {

    fun fetchUnitsForUpdate(
        sessionId: Long,
        unitIds: List<Long>,
        addedUnitIds: List<Long>,
        removedUnitIds: List<Long>,
        categoryIds: List<Long>,
        monitoringGroups: Map<Long, List<Long>>,
        monitoringMode: MonitoringMode,
        accountId: String,
        loadAll: Boolean,
    ): Map<ObjectType, List<Any>>

    fun fetchMonitoringUnits(
        sessionId: Long,
        unitIds: List<Long>,
        addedUnitIds: List<Long>,
        removedUnitIds: List<Long>,
        monitoringMode: MonitoringMode,
        accountId: String,
        loadAll: Boolean,
    ): Map<ObjectType, List<Any>>

    /**
     * Takes a user id and an optional account id instead of a session id, together with
     * accessHash.
     */
    fun loadUnitsByOwner(userId: Long, accountId: Long?, accessHash: String): Map<ObjectType, List<Any>>
    fun postUpdates(sessionId: Long, updates: Map<String, String>, accessHash: String)

    fun fetchDataForLogin(
        sessionId: Long,
        updateIndex: Long,
        updateState: HashMap<Long, List<Long>>,
        noiseCache: Int,
        noiseSeries: Int,
        renderer: Int,
        loadAll: Boolean,
        pushEnabled: Int,
        accessHash: String
    ): DataToUpdatePostLogin

    /**
     * Returns templates of the same type as its input list.
     */
    fun filterReportTemplates(
        resourcesData: List<ReportTemplateData>,
        accessHash: String
    ): List<ReportTemplateData>
}

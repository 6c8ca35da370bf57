/*
 * Declares the remote calls the sync layer makes. These read units, groups, resources, sensors,
 * positions, intervals and notifications, and write access rights, properties, monitoring modes
 * and group membership. Most calls take a session id, but setUserProperty and getNotifications do
 * not. The loadItems family returns untyped lists keyed by ObjectType. loadSession returns a
 * SessionData2, and loadSessionAndStates pairs one with UnitStates.
 */
package app.sync2

import app.access2.ObjectType
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileTypeLibraryItemData
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.notification.NotificationData
import ui.ApiErrorException

interface WialonApi {

    @Throws(ApiErrorException::class)
    fun getProfileTypes(sid: String): List<List<ProfileTypeLibraryItemData>>

    /**
     * Each interval is a Triple of a nullable Int, an Int and a String, the same shape
     * getIntervals returns.
     */
    fun saveIntervals(sid: String, unitId: Long, intervals: List<Triple<Int?, Int, String>>)

    /**
     * Callers that omit sensorId pass null.
     */
    fun getSensorsForUnit(unitId: Long, sid: String, sensorId: Long? = null): List<SensorData>

    fun getResources(sid: String): List<ResourceData>

    fun saveGroupUnits(unitsByGroup: Map<Long, List<Long>>, flags: Long, sid: String)

    fun setUserProperty(userId: Long, propertyType: String, propertyValue: String)

    fun getGroups(sid: String): List<GroupData>

    fun getUnitsBySid(sid: String): List<UnitData>

    fun updateUnitsAccess(unitIds: List<Long>, userId: Long, sid: String)

    fun updateUnitAccess(unitId: Long, userIdsWithAccess: List<Long>, sid: String)

    /**
     * Callers that omit forward and safetyLimit get false and the fixed limit shown.
     */
    fun getPositionHistory(
        sid: String, unitId: Long, from: Long, to: Long,
        forward: Boolean = false, safetyLimit: Long = 4294967295L
    ): List<PositionData>

    fun setMonitoringMode(monitoringMode: MonitoringMode, unitId: Long, sid: String)

    fun getUnitTag(unitId: Long, sid: String): String

    fun removeUnit(id: Long, sid: String)

    fun getCount(unitId: Long, sid: String): Int

    fun getNotifications(userId: Long, timeZoneId: String): List<NotificationData>

    fun updateNotification(
        notificationId: Long,
        name: String?,
        template: String?,
        enabled: Boolean?,
        sid: String
    )

    /**
     * Takes a LongArray rather than a List, unlike the other id-taking calls, and returns interval
     * triples grouped under Long keys.
     */
    fun getIntervals(unitIds: LongArray, sid: String): Map<Long, List<Triple<Int?, Int, String>>>

    fun loadSessionAndStates(
        types: Map<ObjectType, Set<Long>>,
        sid: String
    ): Pair<SessionData2, UnitStates>

    fun loadSession(types: Map<ObjectType, Set<Long>>, sid: String): SessionData2

    /**
     * Every id list here is nullable, and the session id is named sessionId rather than sid.
     */
    fun loadItemsBulk(
        unitsId: List<Long>?,
        userId: List<Long>?,
        groupIds: List<Long>?,
        groupForIds: List<Long>?,
        sessionId: String,
        muted: Boolean
    ): Map<ObjectType, List<*>>

    /**
     * States come one page at a time.
     */
    fun loadStatesPage(lang: String, measure: Int, sid: String): UnitStates

    fun loadUnits(sid: String): List<UnitData>

    /**
     * Takes a non-null id list, while loadItemsByIds and loadItemsByGroup accept null.
     */
    fun loadItemsForIds(ids: List<Long>, force: Boolean, sid: String): Map<ObjectType, List<*>>

    fun loadItemsByGroup(groupIds: List<Long>?, force: Boolean, sid: String): Map<ObjectType, List<*>>

    fun loadItemsByIds(ids: List<Long>?, force: Boolean, sid: String): Map<ObjectType, List<*>>

    /**
     * Takes options and a non-null flags list alongside the optional unit ids and the force flag.
     */
    fun loadItemsData(
        options: Long,
        unitIds: List<Long>?,
        flags: List<Long>,
        sid: String,
        force: Boolean
    ): Map<ObjectType, List<*>>
}

/*
 * Declares a cache of units, groups, sensors and unit states, with read methods first and write
 * methods after the WRITE marker. The write methods replace, add, delete or change single fields
 * of entries. The interface holds no state of its own. What the filtered flag selects, how id
 * lists pair with unit lists, and what getUnit does for an unknown id all depend on the
 * implementation. getUnitState and getUnitStates are the only readers with nullable results, so
 * callers must handle a missing state.
 */
package app.sync2

import app.access2.ObjectType
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitState

interface UnitCache {

    fun getUnits(): List<UnitData>

    fun getUnit(unitId: Long): UnitData

    fun getGroupIds(): List<Long>

    fun getUnitsByGroup(filtered: Boolean): Map<GroupData, List<UnitData>>

    fun getAllSensors(): List<SensorData>

    fun getFilteredUnits(filtered: Boolean): List<UnitData>

    fun getFilteredSensors(): List<SensorData>

    fun getSensorsCached(): List<SensorData>

    fun getLastUpdateTime(): Long

    fun getUnitState(unitId: Long): UnitState?

    fun getUnitStates(): Map<Long, UnitState>?

    // ---- WRITE ----
    fun saveUnits(units: List<UnitData>)

    fun saveUnitsForIds(units: List<UnitData>, unitsId: List<Long>)

    fun saveGroups(groups: List<GroupData>, groupsId: List<Long>)

    fun deleteGroupsAndUnits(groupIds: List<Long>, unitIds: List<Long>)

    fun saveUnitStates(states: List<UnitState>)

    fun putItemsByType(items: Map<ObjectType, List<Any>>)

    fun removeUnits(unitsToRemove: List<Long>)

    fun setUnitSid(unitId: Long, sid: String)

    fun setUnitProperty(unitId: Long, property: String)

    fun setUnitEnabled(unitId: Long, enabled: Boolean)

    fun clear()
}

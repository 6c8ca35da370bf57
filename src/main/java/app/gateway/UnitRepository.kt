/*
 * Serves units, their states, groups, resources, sensors and parameters. It also handles unit
 * selection, visibility, property updates and removal. getUnit returns a non-null unit, while
 * getUnitState and getUnitPosition return nullable values that callers must check. Sensor values
 * travel as lists of (Int, Int, String) triples keyed by unit id.
 */
package app.gateway

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.Parameter
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.Resource
import com.jalberix.wialon.domain.entities.Sensor
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.entities.UnitState

interface UnitRepository {
    fun getUnitStates(): Map<Long, UnitState>
    fun getUnits(): List<AppUnit>
    fun getUnitCount(): Int
    fun isUnitsSynced(force: Boolean): Boolean
    fun getGroups(): List<Group>
    fun getResources(): List<Resource>
    fun getSensors(): List<Sensor>
    /**
     * Accepts a null unit id.
     */
    fun selectUnit(unitId: Long?)
    fun setShowUnits(show: Boolean)
    fun updateUnitProperties(unitId: Long, name: String?, value: String?, enabled: Boolean?)
    /**
     * Takes an id list and an includeSensors flag and returns nested lists, as
     * getUnitParameterDetails does.
     */
    fun getUnitParameters(unitIds: List<Long>, includeSensors: Boolean): List<List<Parameter>>
    fun getUnitSensorValues(unitIds: LongArray): Map<Long, List<Triple<Int, Int, String>>>
    fun getUnitParameterDetails(paramIds: List<Long>, includeSensors: Boolean): List<List<Parameter>>
    fun getUnitPosition(unitId: Long): Position?
    fun removeUnit(unit: Long)
    /**
     * query defaults to null, so searchUnits can be called without arguments.
     */
    fun searchUnits(query: Long? = null): List<SimpleUnit>
    fun refreshUnit(unitId: Long)
    fun getLastUnitId(): Long
    fun getUnitProperty(id: Long, key: String): String
    /**
     * Writes the same triple list shape that getUnitSensorValues returns, under a Long mask.
     */
    fun setUnitSensorValues(mask: Long, value: List<Triple<Int, Int, String>>)
    fun getUnit(id: Long): AppUnit
    fun getUnitState(unit: Long): UnitState?
    fun getUnitPositions(from: String, startTime: Long, endTime: Long, maxPoints: Long): List<Position>
    /**
     * Returns unit lists keyed by Group; sortByName is passed in by the caller.
     */
    fun getUnitsByGroup(sortByName: Boolean): Map<Group, List<AppUnit>>
    fun getActiveUnits(): List<AppUnit>
    fun getVisibleUnits(active: Boolean): List<AppUnit>
}

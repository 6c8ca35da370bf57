package app.gateway

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitEvent

interface UnitEventRepository {
    /**
     * speedingMode, speedLimit and speedingMinDuration are nullable and may be passed as null.
     */
    fun getUnitEvents(unit: AppUnit, unitId: Long, dayOffset: Int, speedingMode: Int?, speedLimit: Int?, speedingMinDuration: Int?, reload: Boolean): List<UnitEvent>
}

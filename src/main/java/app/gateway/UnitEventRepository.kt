package app.gateway

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitEvent

interface UnitEventRepository {
    /**
     * limit, offset and flags are nullable and may be passed as null.
     */
    fun getUnitEvents(unit: AppUnit, from: Long, count: Int, limit: Int?, offset: Int?, flags: Int?, withMeta: Boolean): List<UnitEvent>
}

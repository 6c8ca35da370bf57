package app.gateway

import com.jalberix.wialon.domain.entities.MilaRia

interface MilaRiaSource {
    /**
     * Returns a non-null chart for the given unit and time range.
     */
    fun getMilaRia(unitId: Long, timeFrom: Long, timeTo: Int): MilaRia
}

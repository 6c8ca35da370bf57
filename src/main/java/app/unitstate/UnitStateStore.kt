/*
 * Abstract storage for per-unit state entities, which can be looked up by unit id, listed in full
 * or saved in bulk.
 */
package app.unitstate

import com.jalberix.wialon.local.unitstate.UnitStateEntity

public abstract class UnitStateStore {
    /**
     * Returns null for an unknown id.
     */
    public abstract fun findById(unitId: Long): UnitStateEntity?

    public abstract fun getAll(): List<UnitStateEntity>

    public abstract fun saveAll(unitsStates: List<UnitStateEntity>)
}

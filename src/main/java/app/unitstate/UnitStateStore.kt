package app.unitstate

import com.jalberix.wialon.local.unitstate.UnitStateEntity

public abstract class UnitStateStore {
    /**
     * Returns a non-null entity, so implementations decide what an unknown id yields.
     */
    public abstract fun findById(unitId: Long): UnitStateEntity

    public abstract fun getAll(): List<UnitStateEntity>

    public abstract fun saveAll(unitsStates: List<UnitStateEntity>)
}

package app.monitoring2

import com.jalberix.wialon.local.session.MonitoringEntity

/**
 * Stores monitoring unit and group ids.
 */
abstract class MonitoringUpdater {

    /** Deletes ungrouped entries with the given hosting and unit-update flags. */
    abstract fun clearUngrouped(hosted: Boolean, unit: Boolean)

    /** Clears all stored values. */
    abstract fun clearAll()

    /** Deletes grouped entries with the given hosting flag. */
    abstract fun clearHostedWithGroup(hosted: Boolean)

    /** Reads the distinct group ids for the given hosting flag. */
    abstract fun loadGroupIds(hosted: Boolean): List<Long>

    /** Reads the unit ids that belong to a group for the given hosting flag. */
    abstract fun loadUnitIdsWithGroup(hosted: Boolean): List<Long>

    /** Reads the stored hosted entities. */
    abstract fun loadHostedEntities(): List<MonitoringEntity>

    /** Reads the stored non-hosted entities. */
    abstract fun loadNonHostedEntities(): List<MonitoringEntity>

    /** Reads the ungrouped unit ids for the given hosting flag. */
    abstract fun loadUngroupedUnitIds(hosted: Boolean): List<Long>

    /** Reads the stored ungrouped non-hosted unit ids. */
    abstract fun loadIdleUnitIds(): List<Long>

    /** Stores monitoring entities. */
    abstract fun saveEntities(ids: List<MonitoringEntity>)

    /** Replaces the stored monitoring ids with a fresh list. */
    open fun replaceIds(ids: List<MonitoringEntity>) {
        // Clearing must come first, or the new entities would be deleted. Here the two steps are
        // separate calls, and MonitoringDao runs them inside one y8.b_2.c call.
        clearAll()
        saveEntities(ids)
    }

    /** Clears either the ungrouped or the grouped entries, then stores the given ones. */
    open fun updateIds(
        unitIds: List<MonitoringEntity>,
        hosted: Boolean,
        ungrouped: Boolean,
        unit: Boolean = false,
    ) {
        // Only the ungrouped clear looks at the unit flag. The grouped clear removes grouped rows
        // of both flags. The saved entities are not checked against hosted, so mismatched ones are
        // still inserted.
        if (ungrouped) clearUngrouped(hosted, unit) else clearHostedWithGroup(hosted)
        saveEntities(unitIds)
    }
}

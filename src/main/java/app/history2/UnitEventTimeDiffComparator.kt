package app.history2

import com.jalberix.wialon.domain.entities.UnitEvent

/**
 * Orders items, cast to UnitEvent, by ascending timeDiff. A null item fails the non-null cast.
 */
internal class UnitEventTimeDiffComparator<T> : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as UnitEvent).timeDiff, (b as UnitEvent).timeDiff)
    }
}

package app.history2

import com.jalberix.wialon.domain.entities.UnitEvent

/**
 * Orders items, cast to nullable UnitEvent, by start time in milliseconds. A null item or a
 * missing start sorts first.
 */
class UnitEventStartTimeComparator<T> : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as UnitEvent?)?.from?.timeMs,
                (b as UnitEvent?)?.from?.timeMs)
    }
}

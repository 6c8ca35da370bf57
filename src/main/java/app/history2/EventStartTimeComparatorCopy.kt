/*
 * Orders items, cast to Event, by start time in milliseconds. A missing start sorts before any
 * present one.
 */
package app.history2

import com.jalberix.wialon.data.model.Event

internal class EventStartTimeComparatorCopy<T> : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as Event).from?.timeMs,
                (b as Event).from?.timeMs)
    }
}

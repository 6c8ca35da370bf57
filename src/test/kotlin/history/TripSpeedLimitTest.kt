package history

import app.mapper.toUnitEventsWithLimit
import com.jalberix.wialon.data.model.Event
import org.junit.Assert.assertEquals
import org.junit.Test

/** A trip without a speed limit of its own takes the one its list is mapped with, and its top speed is measured against it. */
class TripSpeedLimitTest {
    @Test
    fun aTripWithoutItsOwnLimitTakesTheListsLimit() {
        val trip = listOf(Event(Event.STATE_TRIP, maxSpeed = 90, maxSpeedWithMetrics = "90 km/h")).toUnitEventsWithLimit(60).single()
        assertEquals(60, trip.limit)
        assertEquals(30, trip.speedingValue)
        assertEquals("30 km/h", trip.speedingValueWithMetrics)
    }
}

/*
 * Builds the location store through AppModule on the Robolectric application context, then checks
 * three things about track points: they come back by index range, a later save of an index
 * replaces the earlier row, and clearing empties the store.
 */
package app.di

import androidx.test.core.app.ApplicationProvider
import app.tracks3.TrackPoint
import com.jalberix.wialon.data.model.PositionData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's Room database opens through its own builder, and a store keeps and reads rows (off the main thread, as the use cases do). */
@RunWith(RobolectricTestRunner::class)
class LocalStorageTest {

    /**
     * Every point shares unit id 7, and its third argument is 1000 plus the index, so rows differ
     * only by index and latitude.
     */
    private fun point(index: Long, lat: Double) =
        TrackPoint(index, 7L, 1000L + index, PositionData(lat, 27.5, 200.0, 40, 90, 9, 1000L + index, 0L), null, null, null)

    @Test
    fun trackPointsAreStoredAndReadByIndexRange() = runBlocking(Dispatchers.IO) {
        val tracks = AppModule(ApplicationProvider.getApplicationContext()).createLocationStore()
        tracks.saveTrackPoints(listOf(point(1, 53.1), point(2, 53.2), point(3, 53.3)))
        // Saving index 2 again with latitude 54.0 must replace that row rather than add one; the
        // read below expects indices 2 and 3 once each, with 54.0 first.
        tracks.saveTrackPoints(listOf(point(2, 54.0)))

        val read = tracks.findTrackPoints(2, 3)
        assertEquals(listOf(2L, 3L), read.map { it.indexId })
        assertEquals(54.0, read.first().data!!.latitude, 0.0)
        assertEquals(7L, read.first().unitId)

        tracks.clearTrackPoints()
        assertEquals(emptyList<TrackPoint>(), tracks.findTrackPoints(0, 10))
    }
}

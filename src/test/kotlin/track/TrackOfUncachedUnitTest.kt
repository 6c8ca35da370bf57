package track

import app.tracks.GetReportUseCase
import app.usecase.Either
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp

/**
 * The track of a unit that the local unit store does not hold yet is built all the same: the
 * build first fetches the unit from the server into the store, then reads it there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class TrackOfUncachedUnitTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun trackOfAUnitNotYetStoredIsBuiltFromTheServersMessages() {
        app = StartedApp.signedIn()
        val unit = app.server.fleet.units.values.first()
        val to = app.server.fleet.now()
        val from = to - 6 * 3600
        val expected = synchronized(app.server.fleet) { app.server.fleet.messages(unit, from, to).count { it.has("pos") } }

        val build = app.create(GetReportUseCase::class)
        val result = runBlocking { build(unit.id, from, to, true, true, true, true, false, true, "km").first() }

        assertEquals(Either.Right(expected), result)
    }
}

package track

import app.list.Period
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import start.composeTexts
import track.player.TrackCardEvent
import track.player.TrackPlayerController

/**
 * The track setup's own checks: an interval without messages (last month, before the server's
 * data) builds no track and says so; a unit that stood still all day (the trailer) gives a track
 * without mileage or events, its timeline (where loaded) all in the colour of standing still.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class TrackWithoutMovementTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun emptyIntervalSaysNoDataAndAStandingUnitShowsNoMovement() {
        app = StartedApp.signedIn()
        val trailer = app.server.fleet.units.values.first { it.kmh == 0 }
        val (tracks, setup) = app.openTracks()
        tracks.nav.navigate("screen_unit_selection")
        val row = app.pickUnit(tracks, setup, trailer.id)

        app.showTrack(tracks, setup, Period.MONTH)
        val noData = app.activity.getString(R.string.no_data_for_selected_interval)
        app.waitFor { composeTexts(tracks.view).takeIf { noData in it } }
        assertTrue(app.top !is TrackPlayerController)

        app.showTrack(tracks, setup, Period.YESTERDAY, 100)
        val (model, state) = app.loadedTrack(app.trackPlayer())

        assertEquals(0.0, state.trackInfo!!.mileageInKm!!, 0.0)
        assertEquals(0, state.allEventsCount)
        val standing = row.trackSpeed!!.split(";").first().split(" ")[1]
        val colours = state.timelineElements.flatMap { it.movingStatusElements }.filter { !it.notLoaded }.map { it.colorInHex.lowercase().trimStart('#') }.toSet()
        assertTrue(colours.toString(), colours.isNotEmpty() && colours.all { it.endsWith(standing) })
        model.handleUiEvent(TrackCardEvent.MoveToNextTrackEvent)
        assertNull(model.stateFlow.value.trackEventToMove)
    }
}

package track

import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp
import track.player.TrackCardEvent
import track.player.TimelineZoom
import track.player.TrackEventToMove

/**
 * J43: the tracks menu builds the track of a unit the user picks for yesterday, and the player
 * shows it: its mileage and events as the server computed them, playback, speed and moving to
 * an event.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class BuildAndPlayTrackTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun tracksMenuBuildsTheTrackAndPlaysItBack() {
        app = StartedApp.signedIn()
        val unit = app.server.fleet.units.values.first()
        val player = app.buildYesterdaysTrack(unit.id)
        val (model, state) = app.loadedTrack(player)

        // What the server's messages give for the interval: their count and the distance driven.
        val fleet = app.server.fleet
        val fixes = synchronized(fleet) { fleet.messages(unit, state.fromInMs / 1000, state.toInMs / 1000).filter { it.has("pos") }.map { unit.fix(it["t"].asLong, fleet.anchor) } }
        assertEquals(unit.name, player.view!!.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!.title)
        assertEquals(fixes.size, state.trackInfo!!.messagesCount)
        assertEquals(Math.round((fixes.last().km - fixes.first().km) * 10) / 10.0, state.trackInfo!!.mileageInKm!!, 0.01)
        // The parkings between the interval's trips are the track's events, on its timeline.
        val parkings = state.timelineElements.flatMap { e -> e.elements.flatMap { it.events } }.map { it.unitEvent }
        assertTrue(parkings.isNotEmpty() && parkings.all { it.from!!.timeMs!! / 1000 in fixes.first().t..fixes.last().t })
        model.showAllEventCards()
        assertEquals(state.allEventsCount, model.stateFlow.value.eventsToShow.size)

        // The player's controls: play, pause, a faster speed, and moving to the next event.
        model.handleUiEvent(TrackCardEvent.StartTrackPlayback)
        assertTrue(app.waitFor { model.stateFlow.value.trackPlaybackStarted.takeIf { it } })
        model.handleUiEvent(TrackCardEvent.StopTrackPlayback)
        assertFalse(model.stateFlow.value.trackPlaybackStarted)
        model.handleUiEvent(TrackCardEvent.IncreaseTrackPlaybackSpeed)
        assertEquals(TimelineZoom.X500, model.stateFlow.value.trackPlaybackSpeed)
        model.handleUiEvent(TrackCardEvent.MoveToNextTrackEvent)
        val next = app.waitFor { model.stateFlow.value.trackEventToMove ?: model.stateFlow.value.trackPlaybackPoint?.takeIf { model.stateFlow.value.timelineElementIndex > 0 } }
        assertTrue(next.toString(), next is TrackEventToMove && next.trackEventElement.events.first().unitEvent == parkings.first())
    }
}

package track

import android.graphics.Rect
import android.view.View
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
import unitdetails.click
import unitdetails.texts
import track.player.TrackCardEvent
import track.player.TrackPlayerController
import track.player.TimelineZoom
import track.player.TrackEventToMove

/**
 * J43: the tracks menu builds the track of a unit the user picks for yesterday, and the player
 * shows it: its mileage and events as the server computed them, playback, speed and moving to
 * an event, and the list of all its events from the player's menu.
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
        // The player's controls stand whole on the screen, below the top of the map.
        val controls = player.view!!.findViewById<View>(R.id.trackPlayer)!!
        val map = player.view!!.findViewById<View>(R.id.mapContainer)!!
        val onScreen = Rect()
        val mapOnScreen = Rect()
        app.waitFor {
            (controls.height > 0 && controls.getGlobalVisibleRect(onScreen) && onScreen.height() == controls.height &&
                map.getGlobalVisibleRect(mapOnScreen) && mapOnScreen.top < onScreen.top).takeIf { it }
        }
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

        // "All events" in the player's menu shows the events' panel, its list under the parkings' day; one picked, the panel
        // closes, and one back press leaves the player.
        val panel = player.view!!.findViewById<View>(R.id.allEvents)!!
        assertFalse(panel.isShown)
        app.pickAllEvents(player, state.allEventsCount)
        val day = model.stateFlow.value.eventsToShow.first { it.unitEvent == parkings.first() }.header
        app.waitFor { texts(panel).takeIf { day.isNotEmpty() && day in it } }
        assertTrue(click(panel) { cards -> cards.firstOrNull() })
        app.pump()
        assertFalse(panel.isShown)
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitFor { (app.top !is TrackPlayerController).takeIf { it } }
    }
}

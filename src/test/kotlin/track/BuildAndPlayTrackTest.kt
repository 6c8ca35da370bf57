package track

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import com.jalberix.wialon_local_1504.R
import java.util.Collections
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
import start.tapComposeText
import start.touchComposeText
import settings.storedViewModel
import app.viewmodel.track.TrackController
import app.viewmodel.track.TrackSetupEvent
import app.viewmodel.track.TrackSetupViewModel
import unitdetails.click
import unitdetails.nodes
import unitdetails.texts
import track.player.TrackCardEvent
import track.player.TrackPlayerController
import track.player.TimelineZoom
import track.player.TrackEventToMove

/**
 * The tracks menu builds the track of a unit the user picks for yesterday, and the player
 * shows it: its mileage and events as the server computed them, playback, speed and moving to
 * an event, the list of all its events from the player's menu, and the panel's body (the unit's parameters at the
 * playback point, the picked event's card).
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
        // Dragged open, the panel's body shows below them: the unit's row, the speed and address at the playback point as
        // the server's message there gives them, and "Sensors" opening the unit's sensors and closing them again.
        player.view!!.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)!!.setInitialState(SlidingUpLayout.State.FullyOpened)
        val body = player.view!!.findViewById<View>(R.id.unitParameters)!!
        app.waitFor { Rect().let { (body.getGlobalVisibleRect(it) && controls.getGlobalVisibleRect(onScreen) && it.top >= onScreen.bottom).takeIf { it } } }
        fun showsPoint() = model.stateFlow.value.trackPlaybackPoint!!.let { p ->
            app.waitFor { texts(body).takeIf { listOf(unit.name, "${fixes.first { it.t == p.time }.speed} km/h", p.address!!).all(it::contains) } }
        }
        showsPoint()
        val sensors = unit.sensors.values.map { it.name }
        assertTrue(sensors.isNotEmpty() && sensors.none(texts(body)::contains))
        assertTrue(tapComposeText(body, app.activity.getString(R.string.sensors)))
        app.waitFor { texts(body).takeIf { it.containsAll(sensors) } }
        assertTrue(tapComposeText(body, app.activity.getString(R.string.sensors)))
        app.waitFor { texts(body).takeIf { sensors.none(it::contains) } }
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
        // The body follows the playback point there.
        app.waitFor { model.stateFlow.value.trackPlaybackPoint?.takeIf { it.time > fixes.first().t } }
        showsPoint()

        // A tap on the marker under the middle mark lists its events (that one among them) in the events' panel; back closes it.
        val panel = player.view!!.findViewById<View>(R.id.allEvents)!!
        assertFalse(panel.isShown)
        val clock = nodes((controls as ViewGroup).getChildAt(0) as RootForTest).first { n ->
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == model.stateFlow.value.formattedTrackPlaybackTime.first }
        }.boundsInRoot
        val dp = controls.resources.displayMetrics.density
        val at = android.os.SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            controls.dispatchTouchEvent(MotionEvent.obtain(at, at + 50L * action, action, clock.center.x + 16 * dp, clock.center.y - 44 * dp, 0))
        }
        app.pump()
        assertTrue(panel.isShown)
        assertTrue(model.stateFlow.value.eventsToShow.map { it.unitEvent }.let { parkings.first() in it && it.size < state.allEventsCount })
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.pump()

        // "All events" in the player's menu shows the events' panel, its list under the parkings' day; one picked, the panel
        // closes, and one back press leaves the player.
        assertFalse(panel.isShown)
        app.pickAllEvents(player, state.allEventsCount)
        val day = model.stateFlow.value.eventsToShow.first { it.unitEvent == parkings.first() }.header
        app.waitFor { texts(panel).takeIf { day.isNotEmpty() && day in it } }
        val listed = texts(panel)
        assertTrue(click(panel) { cards -> cards.firstOrNull() })
        app.pump()
        assertFalse(panel.isShown)
        // The picked event's card stands in the body as it stood in the list, below its title.
        val event = player.view!!.findViewById<View>(R.id.event)!!
        app.waitFor { texts(event).takeIf { it.isNotEmpty() && Collections.indexOfSubList(listed, it) > 0 } }
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitFor { (app.top !is TrackPlayerController).takeIf { it } }

        // Van 02's track of the last two days (its parkings begin on the hour every three hours): every event is on the
        // timeline, and a seek from an hour of the first day to the same hour of the second shows the second day's point.
        val tracks = app.content as TrackController
        val setup = app.storedViewModel<TrackSetupViewModel>()
        tracks.nav.navigate("screen_unit_selection")
        app.pickUnit(tracks, setup, 2002)
        val now = app.server.fleet.now() * 1000
        setup.onUiEvent(TrackSetupEvent.ChangeFrom(now - 2 * 86_400_000L))
        setup.onUiEvent(TrackSetupEvent.ChangeTo(now))
        app.pump()
        app.waitFor { touchComposeText(tracks.view, app.activity.getString(R.string.show_track).uppercase()).takeIf { it } }
        val (days, twoDays) = app.loadedTrack(app.trackPlayer())
        assertEquals(twoDays.allEventsCount, twoDays.timelineElements.sumOf { e -> e.elements.sumOf { it.events.size } })
        app.pump()
        for (index in listOf(2, 26)) days.handleUiEvent(TrackCardEvent.CalculateTrackPlaybackTime(index, 30))
        val seconds = twoDays.timelineElements[26].timeInMs / 1000 + 1800
        app.waitFor(40) { days.stateFlow.value.trackPlaybackPoint?.takeIf { it.time == seconds } }
    }
}

package track

import app.list.Period
import app.session2.ItemSessionSyncUseCase
import app.usecase.Either
import app.zennobex.ItemListAction
import app.zennobex.UnitListViewModel
import app.track2.toUiModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import com.jalberix.wialon.App
import app.viewmodel.track.TrackController
import app.viewmodel.track.TrackSetupEvent
import app.viewmodel.track.TrackSetupViewModel
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import settings.storedViewModel
import start.AccountServiceShadow
import start.StartedApp
import start.composeTexts
import start.tapComposeText
import start.touchComposeText
import track.player.TrackPlayerController
import track.player.TrackPlayerViewModel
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
        // The unit list of the track setup reads the local unit store, which the monitoring units
        // list fills with this sync when it loads (that list's own job); run as it runs it.
        var synced: Any? = null
        (app.activity.application as App).getAppComponent().create(ItemSessionSyncUseCase::class).setFlags(true, false).execute { synced = it }
        assertEquals(Either.Right(Unit), app.waitFor { synced })
        app.root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews)!!.selectItem(9)
        val tracks = app.waitFor { app.content as? TrackController }
        val setup = app.storedViewModel<TrackSetupViewModel>()
        app.waitFor { setup.uiStateFlow.value.serverTime }

        assertEquals(true, tapComposeText(tracks.view, app.activity.getString(R.string.reports_object)))
        // The unit list's row for the unit, tapped: what its click does (the list's rows are not
        // laid out under the host, so they are reached through the list's state).
        val list = ViewModelProvider(app.activity.viewModelStore, object : ViewModelProvider.Factory {})["tracks", UnitListViewModel::class.java]
        val row = app.waitFor { list.uiStateFlow.value.shownItems.firstOrNull { it.id == unit.id } }
        list.onEvent(ItemListAction.SelectItem(item = row, multipleSelection = true))
        setup.onUiEvent(TrackSetupEvent.SetUnit(row.toUiModel()))
        (TrackController::class.java.getDeclaredField("navController").apply { isAccessible = true }.get(tracks) as NavHostController).popBackStack()
        assertEquals(unit.id, app.waitFor { setup.uiStateFlow.value.unit?.takeIf { it.id == unit.id } }.id)
        setup.onUiEvent(TrackSetupEvent.ChangeInterval(Period.YESTERDAY))
        app.pump()

        app.waitFor { touchComposeText(tracks.view, app.activity.getString(R.string.show_track).uppercase()).takeIf { it } }

        val player = app.waitFor(40) { app.top as? TrackPlayerController }
        val model = app.waitFor { TrackPlayerController::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.get(player) as TrackPlayerViewModel? }
        val state = app.waitFor(40) { model.stateFlow.value.takeIf { it.movingStatusLoaded } }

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

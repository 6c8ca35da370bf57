package track

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import app.list.Period
import app.session2.ItemSessionSyncUseCase
import app.track2.toUiModel
import app.usecase.Either
import app.viewmodel.track.TrackController
import app.viewmodel.track.TrackSetupEvent
import app.viewmodel.track.TrackSetupViewModel
import app.zennobex.ItemListAction
import app.zennobex.UnitListViewModel
import com.jalberix.wialon.App
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import settings.storedViewModel
import start.AccountServiceShadow
import start.StartedApp
import start.composeTexts
import start.touchComposeText
import track.player.TrackCardEvent
import track.player.TrackPlayerController
import track.player.TrackPlayerViewModel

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
        var synced: Any? = null
        (app.activity.application as App).getAppComponent().create(ItemSessionSyncUseCase::class).setFlags(true, false).execute { synced = it }
        assertEquals(Either.Right(Unit), app.waitFor { synced })
        app.root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews)!!.selectItem(9)
        val tracks = app.waitFor { app.content as? TrackController }
        val setup = app.storedViewModel<TrackSetupViewModel>()
        app.waitFor { setup.uiStateFlow.value.serverTime }
        (TrackController::class.java.getDeclaredField("navController").apply { isAccessible = true }.get(tracks) as NavHostController).navigate("screen_unit_selection")
        val list = ViewModelProvider(app.activity.viewModelStore, object : ViewModelProvider.Factory {})["tracks", UnitListViewModel::class.java]
        val row = app.waitFor { list.uiStateFlow.value.shownItems.firstOrNull { it.id == trailer.id } }
        list.onEvent(ItemListAction.SelectItem(item = row, multipleSelection = true))
        setup.onUiEvent(TrackSetupEvent.SetUnit(row.toUiModel()))
        (TrackController::class.java.getDeclaredField("navController").apply { isAccessible = true }.get(tracks) as NavHostController).popBackStack()
        app.waitFor { setup.uiStateFlow.value.unit?.takeIf { it.id == trailer.id } }
        val showTrack = app.activity.getString(R.string.show_track).uppercase()

        setup.onUiEvent(TrackSetupEvent.ChangeInterval(Period.MONTH))
        app.pump()
        app.waitFor { touchComposeText(tracks.view, showTrack).takeIf { it } }
        val noData = app.activity.getString(R.string.no_data_for_selected_interval)
        app.waitFor { composeTexts(tracks.view).takeIf { noData in it } }
        assertTrue(app.top !is TrackPlayerController)

        setup.onUiEvent(TrackSetupEvent.ChangeInterval(Period.YESTERDAY))
        app.pump(100)
        app.waitFor { touchComposeText(tracks.view, showTrack).takeIf { it } }
        val player = app.waitFor(40) { app.top as? TrackPlayerController }
        val model = app.waitFor { TrackPlayerController::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.get(player) as TrackPlayerViewModel? }
        val state = app.waitFor(40) { model.stateFlow.value.takeIf { it.movingStatusLoaded } }

        assertEquals(0.0, state.trackInfo!!.mileageInKm!!, 0.0)
        assertEquals(0, state.allEventsCount)
        val standing = row.trackSpeed!!.split(";").first().split(" ")[1]
        val colours = state.timelineElements.flatMap { it.movingStatusElements }.filter { !it.notLoaded }.map { it.colorInHex.lowercase().trimStart('#') }.toSet()
        assertTrue(colours.toString(), colours.isNotEmpty() && colours.all { it.endsWith(standing) })
        model.handleUiEvent(TrackCardEvent.MoveToNextTrackEvent)
        assertNull(model.stateFlow.value.trackEventToMove)
    }
}

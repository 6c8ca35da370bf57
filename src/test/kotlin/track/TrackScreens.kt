package track

import android.os.Looper
import android.view.View
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import app.list.Period
import app.model.ItemModel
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
import kotlin.reflect.KClass
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import settings.storedViewModel
import start.StartedApp
import start.tapComposeText
import start.touchComposeText
import track.player.TrackPlayerController
import track.player.TrackPlayerUiState
import track.player.TrackPlayerViewModel
import unitdetails.click
import unitdetails.windowRoots

/** The app's own [type], made by its DI component. */
fun <T : Any> StartedApp.create(type: KClass<T>): T = (activity.application as App).getAppComponent().create(type)

/**
 * Picks the tracks item (9) of the main menu, as the user does; returns the tracks screen and its setup once the setup has
 * the server's time. The setup's unit list reads the local unit store, which the monitoring units list fills with this sync
 * when it loads (that list's own job): run first as it runs it.
 */
fun StartedApp.openTracks(): Pair<TrackController, TrackSetupViewModel> {
    var synced: Any? = null
    create(ItemSessionSyncUseCase::class).setFlags(true, false).execute { synced = it }
    assertEquals(Either.Right(Unit), waitFor { synced })
    root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews)!!.selectItem(9)
    val tracks = waitFor { content as? TrackController }
    val setup = storedViewModel<TrackSetupViewModel>()
    waitFor { setup.uiStateFlow.value.serverTime }
    return tracks to setup
}

/** The tracks screen's own navigation (its setup and unit selection). */
val TrackController.nav: NavHostController
    get() = TrackController::class.java.getDeclaredField("navController").apply { isAccessible = true }.get(this) as NavHostController

/**
 * On the open unit selection, the row of unit [id] tapped, then back to the setup: what the row's click does (the list's
 * rows are not laid out under the host, so they are reached through the list's state). Returns the row once the setup has its unit.
 */
fun StartedApp.pickUnit(tracks: TrackController, setup: TrackSetupViewModel, id: Long): ItemModel {
    val list = ViewModelProvider(activity.viewModelStore, object : ViewModelProvider.Factory {})["tracks", UnitListViewModel::class.java]
    val row = waitFor { list.uiStateFlow.value.shownItems.firstOrNull { it.id == id } }
    list.onEvent(ItemListAction.SelectItem(item = row, multipleSelection = true))
    setup.onUiEvent(TrackSetupEvent.SetUnit(row.toUiModel()))
    tracks.nav.popBackStack()
    waitFor { setup.uiStateFlow.value.unit?.takeIf { it.id == id } }
    return row
}

/** Sets the setup's interval to [period] and taps its "show track" button once it takes the tap. */
fun StartedApp.showTrack(tracks: TrackController, setup: TrackSetupViewModel, period: Period, steps: Int = 20) {
    setup.onUiEvent(TrackSetupEvent.ChangeInterval(period))
    pump(steps)
    waitFor { touchComposeText(tracks.view, activity.getString(R.string.show_track).uppercase()).takeIf { it } }
}

/** From the tracks menu, unit [id]'s track of yesterday built as the user does it; returns the player it opens. */
fun StartedApp.buildYesterdaysTrack(id: Long): TrackPlayerController {
    val (tracks, setup) = openTracks()
    assertEquals(true, tapComposeText(tracks.view, activity.getString(R.string.reports_object)))
    pickUnit(tracks, setup, id)
    showTrack(tracks, setup, Period.YESTERDAY)
    return trackPlayer()
}

/** The track player that the build opens. */
fun StartedApp.trackPlayer(): TrackPlayerController = waitFor(40) { top as? TrackPlayerController }

/** The player's view model, and its state once the track's moving status is loaded. */
fun StartedApp.loadedTrack(player: TrackPlayerController): Pair<TrackPlayerViewModel, TrackPlayerUiState> {
    val model = waitFor { TrackPlayerController::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.get(player) as TrackPlayerViewModel? }
    return model to waitFor(40) { model.stateFlow.value.takeIf { it.movingStatusLoaded } }
}

/**
 * The player's menu opened (its button, the card's first) and its "All events ([count])" item tapped in the menu's popup.
 * A shown Compose popup asks for a frame on every frame, which the host's vsync serves at once, so the looper never idles
 * while it shows: it runs here task by task until the popup is gone.
 */
fun StartedApp.pickAllEvents(player: TrackPlayerController, count: Int) {
    val card = player.view!!.findViewById<View>(R.id.trackPlayer)!!
    assertEquals(true, click(card) { all -> all.firstOrNull { it.config.getOrNull(SemanticsProperties.Role) == Role.Button } })
    val item = activity.getString(R.string.all_events) + " ($count)"
    val windows = windowRoots().size
    var tapped = false
    repeat(5000) {
        if (!tapped) tapped = windowRoots().any { tapComposeText(it, item) } else if (windowRoots().size == windows) return
        shadowOf(Looper.getMainLooper()).runOneTask()
    }
    throw AssertionError("\"$item\" not tapped in the player's menu, or the menu not closed")
}

package track.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.base.BaseFragment
import app.list.hide
import app.list.show
import app.map.MapController
import app.navigation.Navigator
import app.report.template.ReportSettingsUiModel
import app.track.onboarding.TrackTutorialController
import app.track.unitparameters.UnitParameters
import app.track2.TrackPlayerParameters
import app.ui.binding.TrackPlayerBinding
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import eventcard.AllEventsScreen
import eventcard.EventInfo
import javax.inject.Inject
import theme.WialonTheme

/**
 * Plays back a built track: the unit's map on top, the track card (timeline and playback controls)
 * below, with the speed legend and the list of all events as panels over it. Opened from the track
 * setup and, with fromMonitoring, from the monitoring screen's unit history.
 */
class TrackPlayerController : BaseFragment {

    @Inject
    lateinit var appNavigator: Navigator

    private var trackPlayerParameters: TrackPlayerParameters? = null
    private var trackCardConfiguration: TrackCardConfigurationDomain? = null
    private var fromMonitoring: Boolean = false

    private lateinit var binding: TrackPlayerBinding
    private var viewModel: TrackPlayerViewModel? = null

    constructor(
        trackPlayerParameters: TrackPlayerParameters,
        trackCardConfiguration: TrackCardConfigurationDomain,
        fromMonitoring: Boolean = false
    ) : super() {
        this.trackPlayerParameters = trackPlayerParameters
        this.trackCardConfiguration = trackCardConfiguration
        this.fromMonitoring = fromMonitoring
        args.putBoolean(KEY_FROM_MONITORING, fromMonitoring)
    }

    /**
     * The track is not kept in args; a player rebuilt from its Bundle closes itself on its first view.
     */
    constructor(args: Bundle) : super(args) {
        fromMonitoring = args.getBoolean(KEY_FROM_MONITORING)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val mainActivity = activity as MainActivity
        mainActivity.appComponent.inject(this)
        binding = TrackPlayerBinding.inflate(inflater, container, false)

        val parameters = trackPlayerParameters
        val configuration = trackCardConfiguration
        if (parameters == null || configuration == null) {
            binding.root.post { router.popController(this) }
            return binding.root
        }

        val model = viewModel ?: mainActivity.appComponent.trackPlayerViewModel().also {
            it.handleUiEvent(TrackCardEvent.Init(parameters, configuration))
            viewModel = it
        }

        binding.toolbar.title = parameters.unitModel.name
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        setupMap()
        setupSlidingPanel()

        binding.trackPlayer.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        binding.trackPlayer.setContent {
            WialonTheme {
                TrackPlayer(
                    uiState = model.stateFlow.collectAsState(),
                    // The player's column fills the height it is given; as the panel's header it takes its controls' height.
                    modifier = Modifier.wrapContentHeight(Alignment.Top, unbounded = true),
                    handleUiEvent = model::handleUiEvent,
                    onTutorial = ::openTutorial,
                    onLegend = { setLegendVisible(true) },
                    onExecuteReport = { unitModel, from, to ->
                        appNavigator.openRootWithReport(ReportSettingsUiModel(listOf(unitModel.id), from, to))
                    },
                    onAllEvents = {
                        model.showAllEventCards()
                        setAllEventsVisible(true)
                    },
                    consumeEvents = { events ->
                        model.showEventCards(events)
                        setAllEventsVisible(true)
                    }
                )
            }
        }

        binding.event.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        binding.event.setContent {
            WialonTheme {
                EventInfo(uiState = model.stateFlow.collectAsState())
            }
        }

        binding.unitParameters.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        binding.unitParameters.setContent {
            WialonTheme {
                UnitParameters(uiState = model.stateFlow.collectAsState().value, handleUiEvent = model::handleUiEvent)
            }
        }

        binding.legend.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        binding.legend.setContent {
            WialonTheme {
                LegendContent(
                    trackSpeedColorMappings = parameters.trackSpeedColorMappings,
                    speedUnit = parameters.unitModel.measureSystem ?: 0,
                    onClose = { setLegendVisible(false) }
                )
            }
        }

        binding.allEvents.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        binding.allEvents.setContent {
            WialonTheme {
                AllEventsScreen(uiState = model.stateFlow.collectAsState()) { event ->
                    model.setSelectedEvent(event)
                    setAllEventsVisible(false)
                }
            }
        }

        binding.legendBottomSheet.hide()
        binding.allEventsScreen.hide()
        return binding.root
    }

    private fun setupMap() {
        binding.mapContainer.show()
        val childRouter = getChildRouter(binding.mapContainer).setPopsLastView(false)
        if (!childRouter.hasRootController()) {
            // The tracks map: it shows the session's render layers, where the server draws the track.
            childRouter.setRoot(RouterTransaction.with(MapController(isNotificationsMap = false, isTracksMap = true)).tag(MAP_TAG))
        }
        childRouter.rebindIfNeeded()
        // The map starts once shown, as the other hosts of a MapController start theirs.
        binding.mapContainer.post { (childRouter.getControllerWithTag(MAP_TAG) as? MapController)?.apply { if (!isMapInitialized()) setLoadingVisible(true) } }
    }

    /**
     * The player's controls are the panel's header: closed, the panel shows the whole header over the map; a drag on
     * the header opens it to the event and the unit's parameters. It starts opened, as the geofence group's panel does.
     */
    private fun setupSlidingPanel() {
        binding.slidingUpLayout.setSlidingHeader(binding.slidingUpHeader)
        binding.slidingUpHeader.addOnLayoutChangeListener { header, _, top, _, bottom, _, oldTop, _, oldBottom ->
            if (bottom - top != oldBottom - oldTop) binding.slidingUpLayout.setMinClosedHeight(header.height)
        }
        binding.root.post { binding.slidingUpLayout.setInitialState(SlidingUpLayout.State.Opened) }
    }

    private fun openTutorial() {
        router.pushController(
            RouterTransaction.with(TrackTutorialController())
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    private fun setLegendVisible(visible: Boolean) {
        if (view == null) return
        if (visible) binding.legendBottomSheet.show() else binding.legendBottomSheet.hide()
    }

    private fun setAllEventsVisible(visible: Boolean) {
        if (view == null) return
        if (visible) binding.allEventsScreen.show() else binding.allEventsScreen.hide()
    }

    /**
     * Back closes an open panel first; otherwise playback stops and the player is left.
     */
    override fun handleBack(): Boolean {
        if (view != null && binding.allEventsScreen.visibility == View.VISIBLE) {
            setAllEventsVisible(false)
            return true
        }
        if (view != null && binding.legendBottomSheet.visibility == View.VISIBLE) {
            setLegendVisible(false)
            return true
        }
        viewModel?.handleUiEvent(TrackCardEvent.StopTrackPlayback)
        return super.handleBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.handleUiEvent(TrackCardEvent.Clear)
        viewModel = null
    }

    companion object {
        private const val KEY_FROM_MONITORING = "fromMonitoring"
        private const val MAP_TAG = "TrackMapController"
    }
}

/*
 * Hosts a Compose track setup flow inside a Conductor controller. onCreateView injects
 * dependencies from the activity component and builds the view model through a factory that
 * returns the component's instance. It also wires the TrackNavigationGraph callbacks to the
 * date-time picker, the track player and the parent flag. Picked dates come back as controller
 * events through a listener that is registered on attach and removed on detach. On attach, the
 * controller logs a screen view and may run an onboarding check that can open settings.
 */
package app.viewmodel.track

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.di2.AppComponent
import app.gateway.AppSession
import app.model.UnitModel
import app.navigation.ControllerEvent
import app.navigation.EventListener
import app.navigation.LoadingView
import app.navigation.Navigator
import app.report.template.DateTimePickerDialog
import app.session3.HasActiveSessionTask
import app.track2.IntervalSelectionProperties
import app.track2.TrackPlayerParameters
import app.track2.toUiModel
import app.usecase2.PostAnalyticsEvent
import app.usecase2.ScreenViewTask
import app.util.setParentFlag
import app.base.BaseFragment
import com.bluelinelabs.conductor.RouterTransaction
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon.presentation.MainActivity
import theme.AppTheme
import app.failure.Failure
import app.usecase.Either
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import javax.inject.Inject
import theme.WialonTheme
import track.navigation.TrackNavigationGraph
import track.player.TrackPlayerController
import ui.AlertConfig

/**
 * controllerArg is used only when it is a UnitModel; null or any other value leaves the unit
 * unset.
 */
class TrackController(private val controllerArg: Any? = null) : BaseFragment(), LoadingView,
    DateTimePickerDialog.OnDateTimeSetListener {
    @Inject
    lateinit var analyticsHelper: PostAnalyticsEvent
    @Inject
    lateinit var analyticsTrackScreen: ScreenViewTask

    @Inject
    lateinit var trackRepository: AppSession
    @Inject
    lateinit var isOnboardingForTracksRequired: HasActiveSessionTask

    @Inject
    lateinit var appNavigator: Navigator

    private var composeView: ComposeView? = null
    /**
     * Stays null until setContent first runs, so events that arrive earlier are dropped by the
     * safe calls.
     */
    private var viewModel: TrackSetupViewModel? = null
    private lateinit var navController: NavHostController

    /**
     * Keeps only DateTimeChangedEvent. isFrom picks the end of the interval that dateTime
     * replaces: true sends ChangeFrom and false sends ChangeTo.
     */
    private val controllerEventListener = object : EventListener {
        override fun onEvent(controllerEvent: ControllerEvent) {
            if (controllerEvent is DateTimePickerDialog.DateTimeChangedEvent) {
                val uiEvent = if (controllerEvent.isFrom) {
                    TrackSetupEvent.ChangeFrom(controllerEvent.dateTime)
                } else {
                    TrackSetupEvent.ChangeTo(controllerEvent.dateTime)
                }
                viewModel?.onUiEvent(uiEvent)
            }
        }
    }

    /**
     * Resolved on first use, so it throws IllegalStateException if first read while no
     * MainActivity is attached. After that, the cached instance is reused.
     */
    private val mainActivity: MainActivity by lazy {
        requireMainActivity()
    }

    val activityComponent: AppComponent by lazy {
        mainActivity.appComponent
    }

    private fun requireMainActivity(): MainActivity {
        return activity as? MainActivity
            ?: throw IllegalStateException("Controller is not attached to activity")
    }

    /**
     * fold sends a Failure to ignoreFailure, which does nothing, and a Boolean to
     * navigateIfEnabled. Only a successful true result opens settings.
     */
    private fun observeResult(result: Either<Failure, Boolean>) {
        result.fold(::ignoreFailure, ::navigateIfEnabled)
    }

    private fun ignoreFailure(failure: Failure) {}

    private fun navigateIfEnabled(enabled: Boolean) {
        if (enabled) {
            appNavigator.openSettingsScreen()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // Must run before anything reads the @Inject fields. Reading activityComponent here also
        // resolves mainActivity.
        activityComponent.inject(this)

        return ComposeView(mainActivity).apply {
            // Keeps the composition until the view tree's lifecycle is destroyed, not merely until
            // the view leaves the window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // The view model instance is provided by the activity component
                val setupViewModel = viewModel(
                    TrackSetupViewModel::class.java,
                    factory = object : ViewModelProvider.Factory {
                        // The cast is unchecked because create ignores modelClass and always
                        // returns the component's TrackSetupViewModel.
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T {
                            return activityComponent.trackSetupViewModel() as T
                        }
                    }
                )
                // The field lets the event listener and onDestroyView reach this instance. This
                // content lambda can run again on recomposition, and the SetUnit send after it
                // runs again with it.
                this@TrackController.viewModel = setupViewModel

                (controllerArg as? UnitModel)?.let { setupViewModel.onUiEvent(TrackSetupEvent.SetUnit(it.toUiModel())) }

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(AppTheme.colors.background)
                ) {
                    WialonTheme {
                        val controller = this@TrackController
                        val navController = rememberNavController()
                        // handleBack reads this lateinit, so a back press before composition
                        // reaches this line would find it unset.
                        this@TrackController.navController = navController

                        // onToggleBottomNavigationBarVisibility maps to the one-argument
                        // handleBack, which sets the parent flag. It does not map to the
                        // back-press override.
                        TrackNavigationGraph(
                            navController = navController,
                            onToggleBottomNavigationBarVisibility = controller::handleBack,
                            openDateTimePicker = controller::handleIntervalSelection,
                            openTrackPlayer = controller::openTrackPlayer
                        )
                    }
                }
            }
        }.also {
            composeView = it
        }
    }

    private fun openTrackPlayer(
        trackPlayerParameters: TrackPlayerParameters,
        trackCardConfiguration: TrackCardConfigurationDomain
    ) {
        showTrackPlayer(trackPlayerParameters, trackCardConfiguration)
    }

    private fun handleBack(enabled: Boolean) {
        this@TrackController.setParentFlag(enabled)
    }

    private fun handleIntervalSelection(properties: IntervalSelectionProperties) {
        pushTrackScreen(properties)
    }

    /**
     * Checks the whole back stack, so a repeated request while a picker sits anywhere on it pushes
     * nothing. The picker gets this controller as a listener, but onDateTimeSet is empty; chosen
     * values reach the view model through controllerEventListener.
     */
    private fun pushTrackScreen(properties: IntervalSelectionProperties) {
        // Do not open a second picker while one is already on the back stack
        val isPresent = this@TrackController.router.backstack.any { transaction ->
            transaction.controller is DateTimePickerDialog<*>
        }

        if (!isPresent) {
            // Passing false on push keeps this controller's view in place beneath the fading
            // picker.
            this@TrackController.router.pushController(
                RouterTransaction
                    .with(
                        DateTimePickerDialog(
                            properties.dateAndTime,
                            properties.isFrom,
                            properties.minTimeMs,
                            properties.maxTimeMs,
                            this@TrackController
                        )
                    )
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler(true))
            )
        }
    }

    private fun showTrackPlayer(
        trackPlayerParameters: TrackPlayerParameters,
        trackCardConfiguration: TrackCardConfigurationDomain
    ) {
        // The player is pushed through the activity rather than this controller's own router.
        mainActivity.pushController(
            TrackPlayerController(
                trackPlayerParameters = trackPlayerParameters,
                trackCardConfiguration = trackCardConfiguration
            )
        )
    }

    /**
     * Below the start route "screen_track_setup", one nested destination is popped; at the start
     * route nothing happens. Returning true in both cases marks the back press as consumed.
     */
    override fun handleBack(): Boolean {
        if (navController.currentDestination?.route != "screen_track_setup") {
            navController.popBackStack()
        }
        return true
    }

    override fun onDateTimeSet(isFrom: Boolean, time: Long) {}

    override fun onAttach(view: View) {
        super.onAttach(view)
        (activity as? MainActivity)?.getControllerCache()?.addListener(controllerEventListener)
        // Called with true so that each attach logs the path_tracks screen view.
        setErrorVisible(true)
        // The onboarding check runs only when AlertConfig is disabled and the remote flag
        // android_enable_history_track_button is true.
        if (!AlertConfig.isEnabled) {
            if (Firebase.remoteConfig.getBoolean("android_enable_history_track_button"))
                isOnboardingForTracksRequired.execute {
                    observeResult(it)
                }
        }
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // The field still holds the last view model after the view is gone, so Retry reaches the
        // instance captured in setContent.
        viewModel?.onUiEvent(TrackSetupEvent.Retry)
    }

    /**
     * Undoes the registration from onAttach, so the shared controller cache stops delivering
     * events here after detach.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        (activity as? MainActivity)?.getControllerCache()?.removeListener(controllerEventListener)
    }

    /**
     * Only true sends the screen-name event, with an empty completion callback; false does
     * nothing.
     */
    override fun setErrorVisible(value: Boolean) {
        if (value) {
            this.analyticsTrackScreen.setScreenName("path_tracks").execute {
            }
        }
    }
}

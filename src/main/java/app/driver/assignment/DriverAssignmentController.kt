/*
 * Shows the driver assignment screen for one unit as a Compose view, turns view-model effects into
 * messages and navigation, and sometimes asks the user to rate the feature. onCreateView injects
 * dependencies, hands the unit to the view model, starts collecting effects in the fragment's
 * scope, posts an analytics event, builds the ComposeView that renders uiState, and only then may
 * open the rating dialog. Answering "no" there opens a feedback dialog, which registers a layout
 * listener on the ComposeView to publish keyboard visibility to RootController until the dialog is
 * submitted or cancelled. onDestroyView dismisses both dialogs, drops the listener and cancels the
 * running coroutines.
 */
package app.driver.assignment

import app.usecase2.PostAnalyticsEvent
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.base.BaseFragment
import com.google.firebase.FirebaseApp
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import app.di2.AppComponent
import app.dialogs.DialogUtils
import app.failure.Failure
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.model.UnitModel
import app.navigation.ControllerEvent
import app.main.RootController
import theme.AppTheme
import theme.WialonTheme

class DriverAssignmentController(
    private val unit: UnitModel? = null
) : BaseFragment() {

    /**
     * Dispatched through the activity's controller cache when an assignment succeeds, just before
     * the screen is popped.
     */
    object DismissListener : ControllerEvent

    companion object

    /**
     * Resolved on first access, which needs the fragment attached to a MainActivity; onCreateView
     * reaches it first through inject.
     */
    val appComponent: AppComponent by lazy {
        mainActivity.appComponent
    }

    /**
     * Throws IllegalStateException if the fragment is detached or hosted by another activity type;
     * once resolved, the reference is kept.
     */
    private val mainActivity: MainActivity by lazy {
        (activity as? MainActivity)
            ?: throw IllegalStateException("Controller is not attached to activity")
    }

    /**
     * Set by appComponent.inject in onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var driverAssignmentViewModel: DriverAssignmentViewModel

    @Inject
    lateinit var analyticsPostEvent: PostAnalyticsEvent

    /**
     * SupervisorJob keeps one failing child from cancelling the scope, so onDestroyView can cancel
     * only the children and a later onCreateView can launch again; Main.immediate runs effect
     * handlers on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Assigned in onCreateView; the layout listener and its add and remove helpers all read it, so
     * they need that to have run.
     */
    private lateinit var composeView: ComposeView

    /**
     * Both dialog references are kept so a second call does not stack another dialog and
     * onDestroyView can dismiss them.
     */
    private var rateDialog: AlertDialog? = null
    private var assignDriverDialog: AlertDialog? = null


    private fun showRateDialogIfNeeded() {
        if (driverAssignmentViewModel.shouldShowFeedback()) {
            showRateDialog()
        }
    }

    private fun showAssignDriverDialog() {
        // Returns without showing anything when detached or when the feedback dialog is already
        // open.
        val context: Context = activity ?: return
        if (assignDriverDialog?.isShowing == true) {
            return
        }
        val title = context.getString(R.string.tell_us_a_bit_about)
        // The listener is registered before the dialog opens so typing in it updates keyboard
        // visibility; both callbacks remove it again.
        addLayoutListener()
        // The positive button is disabled after show() because AlertDialog buttons exist only once
        // the dialog is created; either callback stops further prompts.
        assignDriverDialog = DialogUtils.showFeedbackDialog(
            context, title, view as ViewGroup,
            onSubmit = { text ->
                // Feedback is only sent when a Firebase app is initialized
                val firebaseApps = FirebaseApp.getApps(mainActivity)
                if(firebaseApps.isNotEmpty()) {
                    // doNotShowFeedback runs on the next line whether or not feedback was sent, so
                    // the prompt stops even without Firebase.
                    driverAssignmentViewModel.loadFeedbackInfo(text)
                }
                driverAssignmentViewModel.doNotShowFeedback()
                removeLayoutListener()
            },
            onCancel = {
                driverAssignmentViewModel.doNotShowFeedback()
                removeLayoutListener()
            }
        ).also { it.show() }
            .also { it.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = false }
    }

    // Reports the keyboard as visible when it covers more than a quarter of the root view
    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val inset = Rect()
        composeView.getWindowVisibleDisplayFrame(inset)
        // Worked example: root height 2000 and visible frame height 1400 give a difference of 600,
        // above 500, so the keyboard counts as visible; a frame of 1800 gives 200 and counts as
        // hidden.
        val heightDiff = composeView.rootView.height - inset.height()
        RootController.isKeyboardVisible = (heightDiff > 0.25 * composeView.rootView.height)
    }


    private fun addLayoutListener() {
        composeView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    private fun removeLayoutListener() {
        // Called from both dialog callbacks and from onDestroyView, so it can run more than once
        // per registration.
        composeView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    private fun showRateDialog() {
        // Returns without showing anything when detached or when the rating dialog is already
        // open.
        val context: Context = activity ?: return
        if (rateDialog?.isShowing == true) {
            return
        }
        val title = context.getString(R.string.driver_rate_title)
        val message = context.getString(R.string.driver_rate_message)
        // The three lambdas are positional: yes, later, no; each first records the answer with
        // trackSatisfactionRate.
        rateDialog = DialogUtils.showRateDialog(context, message, title,
            { // yes
                driverAssignmentViewModel.trackSatisfactionRate("yes")
                driverAssignmentViewModel.doNotShowFeedback()
            },
            {// later
                driverAssignmentViewModel.trackSatisfactionRate("later")
                // "later" leaves the prompt eligible again through the view model instead of
                // turning it off.
                driverAssignmentViewModel.showFeedbackLater()
            },
            {// no
                driverAssignmentViewModel.trackSatisfactionRate("no")
                // "no" does not turn the prompt off here; the feedback dialog does that on submit
                // or cancel.
                showAssignDriverDialog()
            })
        rateDialog!!.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        // Must come first, since every injected property below is read right after.
        appComponent.inject(this)

        // The constructor default is null, so a controller built without a unit fails here.
        val selectedUnit = unit ?: throw IllegalStateException("Unit must not be null")
        driverAssignmentViewModel.setSelectedUnit(
            SimpleUnit(selectedUnit.id, selectedUnit.name, selectedUnit.iconUrl, null)
        )

        // Collection lasts until onDestroyView cancels the scope's children.
        scope.launch {
            // collectLatest cancels an unfinished handler when a newer effect arrives.
            driverAssignmentViewModel.effects.collectLatest { effect ->
                when (effect) {
                    is DriverAssignmentEffect.ShowError -> {
                        when  (effect.failure) {
                            is Failure.Partial -> {
                                // Only a Partial failure with someFailed set gets the
                                // partial-assignment message; every other failure gets the generic
                                // retry message.
                                if (effect.failure.someFailed) {
                                    mainActivity.showError(mainActivity.getString(R.string.failed_to_assign_some_of_drivers))
                                } else {
                                    mainActivity.showError(mainActivity.getString(R.string.try_again_later))
                                }
                            }
                            else -> mainActivity.showError(mainActivity.getString(R.string.try_again_later))
                        }
                    }
                    DriverAssignmentEffect.NavigateBack -> {
                        // This effect only shows a message and does not itself leave the screen.
                        mainActivity.showNeutralMessage(mainActivity.getString(R.string.driver_no_permission))
                    }
                    DriverAssignmentEffect.RefreshDrivers -> {
                        // Listeners get DismissListener before the screen is popped, and the
                        // success message is shown after it.
                        mainActivity.controllerCache.dispatch(DismissListener)
                        activity?.onBackPressed()
                        mainActivity.showSuccessMessage(mainActivity.getString(R.string.assignment_status_changed_successfully))
                    }
                }
            }
        }

        val params = AnalyticsEvent("unit_menu", "type", "ASSIGN_DRIVER")
        // Posted on every view creation; the empty callback ignores the result.
        analyticsPostEvent.withEvent(params).execute { }

        composeView = ComposeView(mainActivity).apply {
            // Composition is disposed with the view tree's lifecycle, matching the fragment's
            // view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                WialonTheme {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(AppTheme.colors.background),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                            // collectAsState makes the screen recompose for each new uiState
                            // value.
                            val uiState = driverAssignmentViewModel.uiState.collectAsState().value
                            DriverAssignmentScreen(
                                uiState = uiState,
                                handleUiEvent = driverAssignmentViewModel::handleUiEvent,
                                onClose = {
                                    activity?.onBackPressed()
                                }
                            )
                        }

                        // Pads the bottom by the navigation bar height so the weighted Box above
                        // ends above the bar.
                        Spacer(
                            modifier = Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars)
                        )
                    }
                }
            }
        }
        // Runs only after composeView is assigned, because the feedback dialog reached from here
        // registers the layout listener on it.
        showRateDialogIfNeeded()
        return composeView
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Dismissing and clearing both dialogs stops them outliving the view and resets the
        // isShowing guards.
        rateDialog?.dismiss()
        rateDialog = null
        assignDriverDialog?.dismiss()
        assignDriverDialog = null
        removeLayoutListener()
        // Only children are cancelled, so the scope stays usable for the next onCreateView.
        scope.coroutineContext.cancelChildren()
    }
}

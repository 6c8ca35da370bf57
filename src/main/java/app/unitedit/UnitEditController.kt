/*
 * Hosts a unit editor as a two-route Compose navigation graph: the main edit screen and an icon
 * picker, both reading one view model's state. onCreateView injects dependencies, builds a promo
 * balloon, binds the unit into the view model and then sets the content. When the icon route
 * composes, a feature-availability query decides whether to show the balloon under the view, after
 * which a session-flag use case runs. A save result from the main screen shows a message, hides
 * the keyboard and pops this controller. navHostController is assigned only during composition, so
 * handleBack and the navigation helpers depend on content having composed first.
 */
package app.unitedit

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.address.PromoView
import app.base.BaseFragment
import app.di2.AppComponent
import app.failure.Failure
import app.list.dpToPx
import app.list.hideKeyboard
import app.model.UnitModel
import app.styleable.Logger2
import io.UnitIconScreen
import app.usecase.Either
import app.usecase2.GetFeatureAvailability
import app.usecase2.ResetSessionFlagUseCase
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.overlay.BalloonOverlayEmpty
import com.skydoves.balloon.showAlignBottom
import javax.inject.Inject
import theme.AppTheme
import theme.WialonTheme

class UnitEditController(
    private val unit: UnitModel
) : BaseFragment() {

    /**
     * Puts the unit into the args bundle under "unit", which is the key the Bundle constructor
     * reads back when the controller is recreated.
     */
    init {
        args.apply {
            putParcelable("unit", unit)
        }
    }

    /**
     * Rebuilds from saved args, and throws IllegalStateException when the "unit" entry is absent.
     */
    constructor(
        args: Bundle
    ) : this (
        args.getParcelable<UnitModel>("unit") ?: throw IllegalStateException("Argument is not initialized")
    )

    /**
     * Resolved on first access, and the cast requires the host activity to be MainActivity.
     */
    val mainComponent: AppComponent by lazy {
        (attachedActivity as MainActivity).appComponent
    }
    /**
     * The first access must happen while attached, because the activity found then is cached for
     * the controller's lifetime.
     */
    private val attachedActivity: Activity by lazy {
        activity ?: throw IllegalStateException("Controller is not attached to activity")
    }

    @Inject lateinit var viewModel: UnitEditViewModel
    @Inject lateinit var isNeedToShowIconPromo: GetFeatureAvailability
    @Inject lateinit var setDoNotShowIconTooltip: ResetSessionFlagUseCase
    lateinit var navHostController: NavHostController
    private var promoBalloon: Balloon? = null
    /**
     * Starts true and is set true again whenever the balloon is built. It becomes false only after
     * a successful availability result, whether true or false. After a failure it stays true, so
     * the next icon composition queries again.
     */
    private var iconPromoPending = true

    /**
     * Consumes back only on the icon route, by returning to the main route. On the main route, or
     * with no current destination, it returns false so back handling falls through.
     */
    override fun handleBack(): Boolean {
        return navHostController.currentDestination?.route?.let { route ->
            if (route == ICON_ROUTE) {
                navHostController.navigateUp()
                true
            } else {
                false
            }
        } ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        // Must run before viewModel.bindUnit below, because the injected fields are lateinit.
        mainComponent.inject(this)
        // Only builds the balloon here; it is displayed later from onPromoShown.
        showPromoBalloon()

        return ComposeView(attachedActivity).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, not when the
            // view is detached.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )

            // Binding before setContent means the first collected state already reflects this
            // unit.
            viewModel.bindUnit(unit)
            setContent {
                WialonTheme {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(AppTheme.colors.background),
                        contentAlignment = Alignment.Center
                    ) {
                        // rememberNavController returns the same controller across recompositions,
                        // so the field keeps pointing to the live graph.
                        navHostController = rememberNavController()
                        NavHost(
                            navController = navHostController,
                            startDestination = MAIN_ROUTE,
                            builder = {
                                composable(
                                    MAIN_ROUTE,
                                ) {
                                    UnitEditScreen(
                                        state = viewModel.state.collectAsState().value,
                                        handleUiEvent = viewModel::handleEvent,
                                        unit = unit,
                                        navigateBack = { savedState -> handleSaveResult(this@apply, savedState) },
                                        onSelectIconClick = ::navigateToIcon,
                                    )
                                }

                                composable(
                                    ICON_ROUTE,
                                ) { _ ->
                                    UnitIconScreen(
                                        uiState = viewModel.state.collectAsState().value,
                                        handleUiEvent = viewModel::handleEvent,
                                        navigateBack = ::popNavBack,
                                    )
                                    // Runs as part of the icon destination's composition, so it
                                    // repeats on recomposition. The iconPromoPending check stops
                                    // further queries once a result has arrived.
                                    observePromo()
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    private fun popNavBack() {
        navHostController.popBackStack()
    }

    private fun navigateToIcon() {
        navHostController.navigate(ICON_ROUTE)
    }

    /**
     * Messages use the compose view's resources and fall back to an empty string when resources
     * are null.
     */
    private fun handleSaveResult(
        composeView: View,
        savedState: SaveResult
    ) {
        (activity as MainActivity).let { activity ->
            if (savedState == SaveResult.SAVED_SUCCESSFULLY) {
                // A result other than SAVED_SUCCESSFULLY or ERROR shows no message but still hides
                // the keyboard and calls router.popCurrentController().
                activity.showSuccessMessage(composeView.resources?.getString(R.string.successfully_updated) ?: "")
            }
            if (savedState == SaveResult.ERROR) {
                activity.showError(composeView.resources?.getString(R.string.description_update_error) ?: "")
            }
            hideKeyboard(activity)
            router.popCurrentController()
        }
    }

    /**
     * Does nothing when detached, leaving promoBalloon null, and then onPromoShown shows nothing.
     */
    private fun showPromoBalloon() {
        activity?.let { ctx ->
            iconPromoPending = true
            promoBalloon = Balloon.Builder(ctx).apply {
                setLayout(
                    PromoView (
                        resources?.getString(R.string.promo_icons) + "\n",
                        ctx
                    ) {
                        dismissBalloon()
                    }
                )

                setMarginLeft(
                    ctx.resources.getDimension(R.dimen.margin_small).toInt()
                )

                setMarginRight(
                    ctx.resources.getDimension(R.dimen.margin_small).toInt()
                )

                // Wide screens get a fixed width of 440, and narrower ones span the full width
                // through a ratio of 1f.
                if ((resources?.displayMetrics?.widthPixels ?: 0) > dpToPx(440f)) {
                    setWidth(440)
                } else {
                    setWidthRatio(1f)
                }

                // Int.MIN_VALUE is the Balloon library's wrap-content size.
                setHeight(Int.MIN_VALUE)
                setIsVisibleArrow(false)
                setIsVisibleOverlay(true)
                setOverlayColor(
                    ContextCompat.getColor(ctx, R.color.overlay_default_dark)
                )

                // Dismissal by touching outside and by clicking the overlay are both off, so the
                // PromoView callback calling dismissBalloon is the only way to close it.
                setOverlayShape(BalloonOverlayEmpty)
                setDismissWhenTouchOutside(false)
                setDismissWhenOverlayClicked(false)
            }.build()
        }
    }

    private fun dismissBalloon() {
        promoBalloon?.dismiss()
    }

    // Asks whether the icon promo tooltip should be shown while the icon screen is displayed
    private fun observePromo() {
        if (iconPromoPending) {
            // A Left value is logged. A Right Boolean is passed to onPromoShown, and the lambda it
            // returns is invoked at once.
            isNeedToShowIconPromo.execute { onResult ->
                onResult.fold({ failure ->
                    logPromoError(failure)
                }) { onSuccess ->
                    onPromoShown(onSuccess).invoke()
                }
            }
        }
    }

    /**
     * For true, shows the balloon aligned below the controller's view and records the flag. For
     * either value, the returned lambda clears iconPromoPending.
     */
    private fun onPromoShown(onSuccess: Boolean): () -> Unit {
        if (onSuccess) {
            promoBalloon?.let { balloon ->
                view?.showAlignBottom(balloon)
            }

            // The use case result is handed to ignorePromoEvent, which does nothing with it.
            setDoNotShowIconTooltip.execute { onResult ->
                ignorePromoEvent(onResult)
            }
        }

        return { clearIconPending() }
    }

    private fun clearIconPending() {
        iconPromoPending = false
    }

    private fun ignorePromoEvent(onResult: Either<*, *>) {
    }

    /**
     * Logs a fixed text and leaves the failure's contents out.
     */
    private fun logPromoError(failure: Failure) {
        Logger2.log("Something wrong")
    }


    /**
     * These route strings are shared by NavHost, navigate and handleBack, so all three must use
     * the same values.
     */
    companion object {
        private const val MAIN_ROUTE = "main"
        private const val ICON_ROUTE = "icon"
    }

}

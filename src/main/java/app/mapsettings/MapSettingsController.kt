package app.mapsettings

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.base.BaseFragment
import com.jalberix.wialon.presentation.MainActivity
import app.di2.AppComponent
import javax.inject.Inject
import theme.AppTheme
import app.list.hideKeyboard

/**
 * Контроллер для управления настройками карт (Map Settings).
 *
 * @param embedded флаг, передаваемый в MapSettingsNavHost
 */
class MapSettingsController(private val embedded: Boolean = false) : BaseFragment() {

    /**
     * The bundle is ignored here, so a controller built this way always has embedded set to false.
     */
    constructor(args: Bundle) : this()

    /**
     * Fails if the host is not a MainActivity. Read from the current activity each time, so a view
     * made after a rotation is injected from the new activity's component.
     */
    val appComponent: AppComponent get() = (hostActivity as MainActivity).appComponent
    /**
     * This throws if read while the controller is not attached. Read each time, so a view made
     * after a rotation gets the current activity, not the destroyed one.
     */
    private val hostActivity: Activity
        get() = activity ?: throw IllegalStateException("Controller is not attached to activity")

    /**
     * ViewModel для управления настройками карт.
     *
     * Внедряется через appComponent.
     */
    @Inject
    lateinit var mapSettingsViewModel: MapSettingsViewModel

    /**
     * Injection must run before setContent reads the lateinit mapSettingsViewModel.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        // Внедряем зависимости
        appComponent.inject(this)

        return ComposeView(hostActivity).apply {
            // The composition is disposed only when the view tree's lifecycle is destroyed, not
            // when the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    MapSettingsScreen(
                        navigateBack = {
                            hideKeyboard(this@apply.context as MainActivity)
                            router.popCurrentController()
                        },
                        viewModel = mapSettingsViewModel,
                        notifyChange = embedded
                    )
                }
            }
        }
    }

    companion object
}

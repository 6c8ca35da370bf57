package settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.NavHostController
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_local_1504.R
import start.StartedApp

/** Picks the settings item (6) of the main screen's menu, as the user does, and returns the settings screen. */
fun StartedApp.openSettingsTab(): SettingsController {
    root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews)!!.selectItem(6)
    return waitFor { content as? SettingsController }
}

/** The settings screen's route controller, once its composition has run. */
fun SettingsController.routes(app: StartedApp): NavHostController = app.waitFor {
    SettingsController::class.java.getDeclaredField("navController").apply { isAccessible = true }.get(this) as NavHostController
}

/** Opens a settings route the way the settings screen's rows do, and waits until it is current. */
fun StartedApp.openSettingsRoute(route: String): NavHostController {
    val nav = openSettingsTab().routes(this)
    nav.navigate(route)
    waitFor { nav.currentDestination?.route?.takeIf { it == route } }
    return nav
}

/** The view model a settings graph keeps in [owner]'s store (created there on composition; the activity's for the settings graph). */
inline fun <reified T : ViewModel> StartedApp.storedViewModel(owner: ViewModelStoreOwner = activity): T = waitFor {
    ViewModelProvider(owner.viewModelStore, object : ViewModelProvider.Factory {
        override fun <V : ViewModel> create(modelClass: Class<V>): V = throw IllegalStateException("not composed yet")
    })[T::class.java]
}

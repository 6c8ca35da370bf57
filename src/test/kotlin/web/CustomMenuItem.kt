package web

import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon_local_1504.R
import start.StartedApp
import ui.AppConfig

/** Starts the app with the build's custom menu item ([title] for [address], an external link or not) on the menu, and signs in. */
fun startWithCustomItem(title: String, address: String, external: Boolean?): StartedApp {
    val app = StartedApp.prepare()
    AppConfig.value = listOfNotNull("\"$title\"", "\"$address\"", external?.let { "{\"is_external_link\": $it}" }).joinToString(",", "[", "]")
    AppConfig.navigationMenuSettings = "[{\"monitoring\": {\"hidden\": false, \"available\": true}}, " +
        "{\"custom\": {\"hidden\": false, \"available\": true}}, {\"tracks\": {\"hidden\": false, \"available\": true}}]"
    return app.launchActivity().signIn()
}

/** The main screen's menu. */
fun StartedApp.menu() = root.view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews)!!

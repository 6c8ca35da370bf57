package ui

import com.jalberix.wialon.BuildConfig

/**
 * Process-wide server settings: the addresses the remote layer builds its requests from, the
 * custom menu item (a JSON array of its titles and link flag, or null for none) and the navigation
 * menu configuration (a JSON array of the items' order and state; this build's own when the build
 * config gives none).
 */
object AppConfig {

    private val DEFAULT_NAVIGATION_MENU = listOf("monitoring" to true, "reports" to true, "notifications" to true,
        "geofences" to true, "tracks" to true, "video" to false, "dashboard" to false, "map" to false)
        .joinToString(",", "[", "]") { (key, shown) -> "{\"$key\": {\"hidden\": ${!shown}, \"available\": true}}" }

    var serverUrl: String = ""
    var baseUrl: String = ""
    var hostUrl: String = ""
    var defaultHostUrl: String = ""
    var gisGeocodeUrl: String = ""
    var gisRenderUrl: String = ""
    var videoApiUrl: String = ""
    var defaultVideoApiUrl: String = ""
    var login: String = ""
    var password: String = ""
    var value: String? = BuildConfig.CUSTOM_MENU_ITEM
    var navigationMenuSettings: String? = BuildConfig.NAVIGATION_MENU_SETTINGS ?: DEFAULT_NAVIGATION_MENU
    /** Style sheet the OAuth login page is asked to use (css_url); empty for the page's own. */
    var loginUrlCss: String = ""
}

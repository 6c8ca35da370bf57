package ui

import com.jalberix.wialon.BuildConfig

/**
 * Process-wide server settings: the addresses the remote layer builds its requests from, and the
 * navigation menu configuration (a JSON array, or null for the default menu).
 */
object AppConfig {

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
    var value: String? = BuildConfig.NAVIGATION_MENU_SETTINGS
    /** Style sheet the OAuth login page is asked to use (css_url); empty for the page's own. */
    var loginUrlCss: String = ""
}

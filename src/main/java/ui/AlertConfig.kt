package ui

import com.jalberix.wialon.BuildConfig
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig

/**
 * Process-wide alert settings: how a notification is shown and which sound and channel it uses.
 */
object AlertConfig {

    var isSoundEnabled: Boolean = true
    var isVibrationEnabled: Boolean = false
    var isPopupEnabled: Boolean = true
    var isBadgeEnabled: Boolean = true
    var isSilentMode: Boolean = false
    var soundName: String = ""
    var channelName: String = ""
    /** Versions of the server's ajax API and its local build, as the last session reported them. */
    var ajaxVersion: String = ""
    var localVersion: String = ""
    /** Whether the server is the hosting one, or a local server of its own. */
    var isHosting: Boolean = false
    var isLocalServer: Boolean = false
    /** Unit-info sections as a JSON array of {"name": {"hidden": .., "is_open": ..}} objects, from the remote config. */
    val configJson: String get() = Firebase.remoteConfig.getString("unit_info_sections")
    /** Whether web pages the app shows itself (login page, custom menu page) may run JavaScript. */
    var isJavaScriptEnabled: Boolean = true
    /** Whether the login page lets the user enter another server (a local build has no fixed one). */
    var isChangeServerAvailable: Boolean = true
    /** Whether the login page hides its "forgot password" link. */
    var isForgotPasswordDisabled: Boolean = false
    /** Whether the navigation bar settings explain, on a tap on an item, how items are moved. */
    var isAvailable: Boolean = true
    /** Whether map tile requests first name the map client itself in the HTTP user agent. */
    var isEnabled: Boolean = false
    /** The application's id and version, as the local server's block reports name them. */
    var appId: String = BuildConfig.APPLICATION_ID
    var appVersion: String = BuildConfig.VERSION_NAME
    /** Whether the session was opened from outside the app (a login by a link's hash). */
    var isExternalSession: Boolean = false
}

/*
 * Resets alert options, the search text and the login and password to fixed values, then copies
 * server, host, sound and channel settings from DefaultValues. The host, sound and channel values
 * are applied only when non-null and non-empty; otherwise the current AppConfig or AlertConfig
 * value stays.
 */
package startup

import app.config.DefaultValues
import app.prefs.ViewState
import ui.AlertConfig
import ui.AppConfig

class AppSettingsInitializer : Initializer {

    override fun initialize() {
        AlertConfig.isSoundEnabled = true
        AlertConfig.isVibrationEnabled = false
        AlertConfig.isPopupEnabled = true
        AlertConfig.isBadgeEnabled = true
        AlertConfig.isSilentMode = false
        ViewState.searchText = ""

        AppConfig.login = ""
        AppConfig.password = ""
        AppConfig.serverUrl = DefaultValues.serverUrl.orEmpty()
        // A single non-empty host value sets both the current and the default host URL.
        DefaultValues.hostUrl?.takeIf { it.isNotEmpty() }?.let {
            AppConfig.hostUrl = it
            AppConfig.defaultHostUrl = it
        }
        DefaultValues.soundName?.takeIf { it.isNotEmpty() }?.let { AlertConfig.soundName = it }
        DefaultValues.channelName?.takeIf { it.isNotEmpty() }?.let { AlertConfig.channelName = it }
    }
}

package startup

import app.config.DefaultValues
import app.prefs.ViewState
import ui.AlertConfig
import ui.AppConfig

class AppSettingsInitializer : Initializer {

    override fun initialize() {
        AlertConfig.setSoundEnabled(true)
        AlertConfig.setVibrationEnabled(false)
        AlertConfig.setPopupEnabled(true)
        AlertConfig.setBadgeEnabled(true)
        AlertConfig.setSilentMode(false)
        // Login, password and search text are cleared on every call, not only on first start.
        ViewState.setSearchText("")

        AppConfig.setLogin("")
        AppConfig.setPassword("")
        // A null default server URL is stored as an empty string.
        AppConfig.setServerUrl(DefaultValues.serverUrl.orEmpty())
        // Host URLs are written only when a non-empty default exists; otherwise the stored values
        // are left untouched.
        DefaultValues.hostUrl?.takeIf { it.isNotEmpty() }?.let {
            AppConfig.setHostUrl(it)
            AppConfig.setDefaultHostUrl(it)
        }
        DefaultValues.soundName?.takeIf { it.isNotEmpty() }?.let { AlertConfig.setSoundName(it) }
        DefaultValues.channelName?.takeIf { it.isNotEmpty() }?.let { AlertConfig.setChannelName(it) }
    }
}

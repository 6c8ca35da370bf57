/*
 * Passes the given name to SettingsStore.setLanguage, replacing null with an empty string.
 */
package app.notifications4

import app.gateway.SettingsStore

class AppSettingsUpdater(private val appSettings: SettingsStore) {
    fun saveAppName(appName: String?) {
        appSettings.setLanguage(appName ?: "")
    }
}

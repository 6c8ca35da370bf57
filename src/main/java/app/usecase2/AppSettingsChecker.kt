/*
 * Checks the default zoom against a given number together with the vibration setting.
 */
package app.usecase2

import app.gateway.SettingsStore

class AppSettingsChecker(private val appSettings: SettingsStore) {

    /**
     * Returns true only when the default zoom is below roadNumber and vibration is off; a null
     * zoom throws.
     */
    fun isBelowLimit(roadNumber: Int): Boolean =
        appSettings.getDefaultZoom()!! < roadNumber
                && !appSettings.isVibrationEnabled()
}

/*
 * Holds a settings store reference without reading or exposing it.
 */
package app.usecase2

import app.gateway.SettingsStore

class AppSettingsHolder(
        private val appSettings: SettingsStore
) {

    companion object

}

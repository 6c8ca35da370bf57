/*
 * Stores a map style value directly in the SettingsStore, outside the UseCase flow.
 */
package app.usecase2

import app.gateway.SettingsStore

class AppSettingsWriter(private val appSettingsRepository: SettingsStore) {
    fun save(mapStyle: Int) {
        appSettingsRepository.setMapStyle(mapStyle)
    }
}

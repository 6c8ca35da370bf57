package app.usecase2

import app.gateway.UnitStreamsStore

class SettingsFlagReader(
    private val settingsRepository: UnitStreamsStore,
) {
    /**
     * Synchronous and outside the use-case pipeline; returns the streams store's playing state.
     */
    fun isEnabled(): Boolean {
        return settingsRepository.isPlaying()
    }
}

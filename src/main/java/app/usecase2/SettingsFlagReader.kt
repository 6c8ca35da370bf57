/*
 * Plain reader, not a use case, that returns the playback controller's isPlaying() state.
 */
package app.usecase2

import app.gateway.PlaybackController

class SettingsFlagReader(
    private val settingsRepository: PlaybackController,
) {
    fun isEnabled(): Boolean {
        return settingsRepository.isPlaying()
    }
}

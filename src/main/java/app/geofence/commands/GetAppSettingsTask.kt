/*
 * Returns the playback controller's stream states, a map of Long keys to Boolean flags, as a Right
 * without filtering.
 */
package app.geofence.commands

import app.gateway.PlaybackController
import app.usecase.EitherFactory
import app.usecase.UseCase

@Suppress("UNCHECKED_CAST")
class GetAppSettingsTask(
    private val appSettingsRepository: PlaybackController
) : UseCase<Map<Long, Boolean>>() {

    override suspend fun invokeUseCase() =
        EitherFactory.toRight(appSettingsRepository.getStreamStates())
}

/*
 * When the connection flag is set, copies three values from ConnectionState into the settings and
 * playback stores, stops streams, then reconnects and clears the flag; otherwise it returns
 * Failure.NotConnected.
 */
package app.migration2

import app.failure.Failure
import app.gateway.ConnectionState
import app.gateway.SettingsStore
import app.gateway.PlaybackController
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toLeft
import app.usecase.toRight

class MigrationWorker(
    private val migrationRepo: ConnectionState,
    private val settingsRepo: PlaybackController,
    private val appSettingsRepository: SettingsStore,
) : UseCase<Unit>() {

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        if (migrationRepo.isConnected()) {
            val streamQuality = migrationRepo.getStatusCode()
            val appLanguage = migrationRepo.getRetryCount()
            val language = migrationRepo.getStatusText()

            appSettingsRepository.setLanguage(language)
            // getRetryCount's result, held in appLanguage, goes to setChannelCount; stopStreams
            // runs only after both setters.
            settingsRepo.run {
                setStreamQuality(streamQuality)
                setChannelCount(appLanguage)
                stopStreams()
            }

            migrationRepo.reconnect()
            migrationRepo.setConnected(false)
        } else {
            return Failure.NotConnected.toLeft()
        }
        return Unit.toRight()
    }
}

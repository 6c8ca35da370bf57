/*
 * Reads the muted state from the PlaybackController and returns it through toRight as the result.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.PlaybackController
import app.usecase.Either
import app.usecase.UseCase

class AppSettingsFlagTask(private val appSettingsRepository: PlaybackController) : UseCase<Any>() {
    override suspend fun invokeUseCase(): Either<Failure, Any> =
        toRight { appSettingsRepository.isMuted() }
}

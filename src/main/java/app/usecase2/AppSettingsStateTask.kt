/*
 * Reads whether the PlaybackController is recording and returns that value through toRight as the
 * result.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.PlaybackController
import app.usecase.Either
import app.usecase.UseCase

class AppSettingsStateTask(private val appSettingsRepository: PlaybackController) : UseCase<Any>() {
    override suspend fun invokeUseCase(): Either<Failure, Any> =
        toRight { appSettingsRepository.isRecording() }
}

/*
 * Looks up the icon index stored for the session's current group id, so the result follows
 * whichever group the session holds when the task runs.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.gateway.SettingsStore
import app.usecase.Either
import app.usecase.UseCase

class AppSettingsLookupTask(
    private val appSettingsRepository: SettingsStore,
    private val sessionRepository: AppSession
) : UseCase<Any>() {
    override suspend fun invokeUseCase(): Either<Failure, Any> =
        toRight { appSettingsRepository.getIconIndex(sessionRepository.getCurrentGroupId()) }
}

/*
 * Use case that reads whether notifications are enabled from the settings store and returns that
 * Boolean as a Right, never a Left.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.SettingsStore
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class GetAppSettingBoolean(
    private val appSettingsRepository: SettingsStore
) : UseCase<Boolean>() {

    override suspend fun invokeUseCase(): Either<Failure, Boolean> {
        return appSettingsRepository.isNotificationsEnabled().toRight()
    }
}

/*
 * Use case that reads the offline-mode setting from the settings store and returns it as a Right,
 * never a Left.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.SettingsStore
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class GetAppSettingFlag(
    private val appSettingsRepository: SettingsStore
) : UseCase<Boolean>() {

    override suspend fun invokeUseCase(): Either<Failure, Boolean> {
        return appSettingsRepository.isOfflineMode().toRight()
    }
}

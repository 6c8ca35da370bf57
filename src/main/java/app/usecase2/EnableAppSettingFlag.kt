/*
 * Use case that turns offline mode on in the settings store and returns Unit as a Right; it never
 * returns a Left.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.SettingsStore
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class EnableAppSettingFlag(
    private val appSettingsRepository: SettingsStore
) : UseCase<Unit>() {

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        appSettingsRepository.setOfflineMode(true)
        return Unit.toRight()
    }
}

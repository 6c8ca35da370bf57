/*
 * Stores the current wall-clock time in milliseconds as the last sync time, then returns a Right
 * of Unit unless the setter throws.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.SettingsStore
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class SaveLastOpenTimeUseCase(
    private val appSettingsRepository: SettingsStore,
) : UseCase<Unit>() {

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        appSettingsRepository.setLastSyncTime(System.currentTimeMillis())
        return EitherFactory.toRight(Unit)
    }
}

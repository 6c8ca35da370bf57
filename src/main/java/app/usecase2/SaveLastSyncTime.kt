package app.usecase2

import app.failure.Failure
import app.gateway.SettingsStore
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class SaveLastSyncTime(
    private val appSettingsRepository: SettingsStore
) : UseCase<Unit>() {

    /**
     * Stores the current wall-clock milliseconds through setTimeZoneOffset; never returns a
     * failure.
     */
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        appSettingsRepository.setTimeZoneOffset(System.currentTimeMillis())
        return Unit.toRight()
    }
}

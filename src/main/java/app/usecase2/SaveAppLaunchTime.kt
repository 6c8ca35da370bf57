package app.usecase2

import app.failure.Failure
import app.gateway.SettingsStore
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class SaveAppLaunchTime(
    private val appSettingsRepository: SettingsStore
) : UseCase<Unit>() {

    /**
     * Stores the current wall-clock milliseconds through setLastSyncTime; succeeds whenever that
     * call returns.
     */
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        appSettingsRepository.setLastSyncTime(System.currentTimeMillis())
        return Unit.toRight()
    }
}

/*
 * Writes this instance's flag field, which starts as false, into the settings store's show-hints
 * value, then returns a Right of Unit.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.SettingsStore
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class SaveFlagUseCase(
    private val appSettingsRepository: SettingsStore
) : UseCase<Unit>() {

    private var flag: Boolean = false

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        appSettingsRepository.setShowHints(flag)
        return EitherFactory.toRight(Unit)
    }
}

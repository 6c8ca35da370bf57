/*
 * Returns the settings of the current session user.
 */
package app.usecase2

import app.gateway.AppSession
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.Settings

/**
 * Фасад для получения настроек пользователя.
 */
class GetUserSettings(
    private val sessionRepository: AppSession
) : UseCase<Settings>() {

    override suspend fun invokeUseCase(): Either<Failure, Settings> {
        // Throws if no current user is set; no Left is produced for that case.
        val userSettings = sessionRepository.getCurrentUser()!!.settings
        return EitherFactory.toRight(userSettings)
    }
}

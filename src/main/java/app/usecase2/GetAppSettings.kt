/*
 * Resolves the current group ID from the session, then reads the color index stored for that
 * group, always returning it as a Right.
 */
package app.usecase2

import app.gateway.AppSession
import app.gateway.SettingsStore
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

/**
 * Фасад для получения основных настроек приложения.
 */
class GetAppSettings(
    private val appSettingsRepository: SettingsStore,
    private val sessionRepository: AppSession
) : UseCase<Int>() {

    override suspend fun invokeUseCase(): Either<Failure, Int> {
        // The group must be read first because the color index is looked up per group.
        val currentGroupId = sessionRepository.getCurrentGroupId()
        val colorIndex = appSettingsRepository.getColorIndex(currentGroupId)
        return EitherFactory.toRight(colorIndex)
    }
}

package app.driver.assignment.usecase

import app.failure.Failure
import app.gateway.PlaybackController
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

/**
 * Per resource id, whether the user may create, edit and delete its drivers (the resource access
 * map the settings store derives from the session).
 */
class CanCrudDriversUseCase(private val settings: PlaybackController) : UseCase<Map<Long, Boolean>>() {
    override suspend fun invokeUseCase(): Either<Failure, Map<Long, Boolean>> =
        settings.getStreamAvailability().toRight()
}

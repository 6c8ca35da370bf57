/*
 * Decides whether to show the warning label: only if the server time has not passed a fixed
 * cutoff, debug mode is on and the session was not opened from the map. It always returns Right.
 */
package app.session.tasks

import app.gateway.AppSession
import app.failure.Failure
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class ActiveSessionCheckTask(
    private val sessionRepository: AppSession,
) : UseCase<Boolean>() {
    override suspend fun invokeUseCase(): Either<Failure, Boolean> {
        // A time exactly equal to the cutoff still counts as valid.
        val isValidVersion = if (sessionRepository.getServerTime().time > VALID_TO_TIME_FINAL_STATIC) {
            false
        } else true
        // The session flags are only read while the version is still valid
        val needShowWarningLabel = isValidVersion && sessionRepository.isDebugMode() && !sessionRepository.isOpenedFromMap()
        return EitherFactory.toRight(needShowWarningLabel)
    }

    companion object {
        private const val VALID_TO_TIME_FINAL_STATIC = 1709150400L
    }
}

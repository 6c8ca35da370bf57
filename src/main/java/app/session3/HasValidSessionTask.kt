package app.session3

import app.gateway.AppSession
import app.failure.Failure
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class HasValidSessionTask(private val sessionRepository: AppSession) : UseCase<Boolean>() {

    /**
     * The result is the repository's isVideoOnboardingEnabled value, always wrapped as Right.
     */
    override suspend fun invokeUseCase(): Either<Failure, Boolean> {
        val videoOnboardingEnabled = sessionRepository.isVideoOnboardingEnabled()
        return videoOnboardingEnabled.toRight()
    }
}

/*
 * Hands the session's stored info section settings to callers as the success value of a use case.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.EitherFactory

class GetInfoSectionsUseCase(private val sessionRepository: AppSession) : UseCase<Any>() {

    /**
     * Always succeeds, wrapping infoSections on the right side.
     */
    override suspend fun invokeUseCase(): Either<Failure, Any> {
        // Reads the settings at run time. No path here returns a Left.
        return EitherFactory.toRight(sessionRepository.getInfoSections())
    }
}

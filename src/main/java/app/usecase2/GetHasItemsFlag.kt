/*
 * Use case that yields a Boolean from the session alone: false whenever the session is signed in,
 * otherwise whatever isGuest() reports, always as a Right.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class GetHasItemsFlag(
    private val sessionRepository: AppSession,
    private val itemRepository: UnitRepository,
) : UseCase<Boolean>() {

    override suspend fun invokeUseCase(): Either<Failure, Boolean> {
        val result = if (sessionRepository.isSignedIn()) false else sessionRepository.isGuest()
        return result.toRight()
    }
}

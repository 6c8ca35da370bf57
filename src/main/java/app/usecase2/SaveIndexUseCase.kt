/*
 * Saves a pair of ints as the window size in the session; withIndex must be called before
 * invoking.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.EitherFactory

class SaveIndexUseCase(private val sessionRepository: AppSession) : UseCase<Unit>() {

    private var index: Pair<Int, Int>? = null

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        sessionRepository.setWindowSize(index!!)
        return EitherFactory.toRight(Unit)
    }

    /**
     * Returns the same instance so the call can be chained before invoking.
     */
    fun withIndex(index: Pair<Int, Int>): SaveIndexUseCase {
        this.index = index
        return this
    }
}

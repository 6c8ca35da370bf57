/*
 * Returns the session's unit index for the id given with setTargetId, which must be called first
 * or the !! throws.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase

class SessionLookupTask(private val session: AppSession) : UseCase<Any>() {
    private var targetId: Long? = null
    override suspend fun invokeUseCase(): Either<Failure, Any> =
        toRight { session.getUnitIndex(targetId!!) }

    fun setTargetId(targetId: Long) = this.also { this.targetId = targetId }
}

package app.session2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class SessionCheckUseCase(private val session: AppSession) : UseCase<Any?>() {

    public override suspend fun invokeUseCase(): Either<Failure, Any?> {
        // Falls back to the session state once and keeps it for later runs
        val flag = sessionParams ?: session.isSignedIn()
        sessionParams = flag
        // The second argument is always true here.
        return session.getVisibleUnitIds(flag, true).toRight()
    }

    private var sessionParams: Boolean? = null

    /**
     * Null clears the cached flag, so the next run reads isSignedIn again.
     */
    fun setCachedFlag(value: Boolean?): SessionCheckUseCase {
        this.sessionParams = value
        return this
    }
}

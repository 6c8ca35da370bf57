/*
 * Returns the session's signed-in check, wrapped as the Right result on every run.
 */
package app.session2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class SessionFetchUseCase(private val session: AppSession) : UseCase<Any?>() {

    public override suspend fun invokeUseCase(): Either<Failure, Any?> {
        return session.isSignedIn().toRight()
    }
}

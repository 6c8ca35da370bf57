/*
 * Use case that reads the session's current page index and returns that Int as a Right, never a
 * Left.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class GetSessionValue(
    private val session: AppSession
) : UseCase<Int>() {

    override suspend fun invokeUseCase(): Either<Failure, Int> {
        val pageIndex = session.getPageIndex()
        return pageIndex.toRight()
    }
}

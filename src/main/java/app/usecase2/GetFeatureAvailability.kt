/*
 * Decides whether a feature can be shown from the session's window size, its server time and its
 * split-view state, and returns the answer as a Right.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class GetFeatureAvailability(
    private val sessionRepository: AppSession
) : UseCase<Boolean>() {

    override suspend fun invokeUseCase(): Either<Failure, Boolean> {
        val windowSize = sessionRepository.getWindowSize().first.toInt()
        val sessionTime = sessionRepository.getServerTime().time
        var canShow: Boolean
        // Either condition forces false: a window size of 1, or a server time value above
        // AVAILABILITY_CUTOFF_TIME. For example, size 2 with a time below the cutoff defers to
        // isSplitView().
        if (sessionTime > AVAILABILITY_CUTOFF_TIME || windowSize == 1) {
            canShow = false
        } else {
            canShow = sessionRepository.isSplitView()
        }
        return canShow.toRight()
    }

    companion object {
        const val AVAILABILITY_CUTOFF_TIME = 1696118400L
    }
}

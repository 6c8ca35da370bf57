/*
 * Records a screen name given through setScreenName as an analytics user property; it must be set
 * before invocation, or the lateinit field throws.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AnalyticsTracker
import app.usecase.Either
import app.usecase.UseCase

class ScreenViewTask(
    private val analyticsRepository: AnalyticsTracker
) : UseCase<Unit>() {
    private lateinit var screenName: String
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        analyticsRepository.setUserProperty(screenName)
        return toRight { }
    }

    fun setScreenName(screenName: String) = this.also { this.screenName = screenName }
}

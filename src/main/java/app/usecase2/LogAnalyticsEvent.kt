/*
 * Logs a named analytics event with optional parameters; the name must be set via withEvent, or a
 * MissingEventName failure is returned.
 */
package app.usecase2

import app.gateway.AnalyticsTracker
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

class LogAnalyticsEvent(
    private val analyticsRepository: AnalyticsTracker
) : UseCase<Unit>() {

    private var eventName: String? = null
    /**
     * May stay null; passed through to the tracker unchanged.
     */
    private var eventParams: Map<String, Any>? = null

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        val name = eventName ?: return EitherFactory.toLeft(Failure.MissingEventName)
        analyticsRepository.logEventWithParams(name, eventParams)
        return EitherFactory.toRight(Unit)
    }

    /**
     * Overwrites both fields, so params from an earlier call are replaced, including by null.
     */
    fun withEvent(event: String, eventParams: Map<String, Any>?): LogAnalyticsEvent {
        this.eventName = event
        this.eventParams = eventParams
        return this
    }
}

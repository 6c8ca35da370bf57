/*
 * Sends an analytics event to the tracker on two paths: invokeUseCase tracks the event set by
 * withEvent, while postEvent launches its own coroutine and tracks the argument directly,
 * discarding the outcome.
 */
package app.usecase2

import app.gateway.AnalyticsTracker
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import kotlinx.coroutines.launch

/**
 * Фасад отвечает за отправку аналитического события.
 */
class PostAnalyticsEvent(
    private val analyticsRepository: AnalyticsTracker
) : UseCase<Unit>() {

    /**
     * Reading it before withEvent throws; postEvent does not use it.
     */
    private lateinit var event: AnalyticsEvent

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        analyticsRepository.trackEvent(event)
        return EitherFactory.toRight(Unit)
    }

    /**
     * Отправляет переданное событие в аналитику.
     */
    fun postEvent(analyticsEvent: AnalyticsEvent) {
        // Fire-and-forget: the result goes to a collector that ignores it.
        scope.launch {
            executeUseCase {
                analyticsRepository.trackEvent(analyticsEvent)
            }.collect(AnalyticsPostCollector)
        }
    }

    fun withEvent(event: AnalyticsEvent): PostAnalyticsEvent {
        this.event = event
        return this
    }
}

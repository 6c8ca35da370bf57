/*
 * Marks a template visible or hidden through setTemplateVisible, then records a
 * notification_create analytics event that carries the template's control type. setTemplate must
 * run first. If the template or the flag is still null, neither the repository nor analytics is
 * called and Failure.MissingData is returned.
 */
package app.notifications4

import app.failure.Failure
import app.gateway.AnalyticsTracker
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.NotificationTemplate

class CreateNotificationUseCase(
    private val repository: NotificationRepository,
    private val analyticsRepository: AnalyticsTracker
) : UseCase<Boolean>() {

    private var template: NotificationTemplate? = null
    private var enabled: Boolean? = null

    override suspend fun invokeUseCase(): Either<Failure, Boolean> {
        val notificationTemplate = this.template
        val isEnabled = this.enabled

        if (notificationTemplate != null && isEnabled != null) {
            repository.setTemplateVisible(notificationTemplate, isEnabled)

            // Tracking runs only after setTemplateVisible returns, so an exception from the
            // repository skips the event. A null controlType sends a null event value.
            analyticsRepository.trackEvent(
                AnalyticsEvent(
                    "notification_create",
                    "notification_type",
                    notificationTemplate.controlType?.type
                )
            )
            return EitherFactory.toRight(true)
        } else {
            return EitherFactory.toLeft(Failure.MissingData)
        }
    }

    fun setTemplate(notificationTemplate: NotificationTemplate, enabled: Boolean): CreateNotificationUseCase {
        this.template = notificationTemplate
        this.enabled = enabled
        return this
    }
}

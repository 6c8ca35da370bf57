/*
 * Sets a notification template's enabled flag through NotificationRepository.setTemplateEnabled.
 * setTemplate must be called before the use case runs. It stores both values and returns this for
 * chaining. If either value is still null, invokeUseCase returns Failure.MissingData and never
 * calls the repository.
 */
package app.notifications4

import app.failure.Failure
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.NotificationTemplate

class ChangeNotificationStateUseCase(
    private val repository: NotificationRepository
) : UseCase<Boolean>() {

    private var template: NotificationTemplate? = null
    private var enabled: Boolean? = null

    override suspend fun invokeUseCase(): Either<Failure, Boolean> {
        // The fields are copied into locals so the null checks can smart-cast them to non-null
        // types.
        val notificationTemplate = this.template
        val isEnabled = this.enabled

        if (notificationTemplate != null && isEnabled != null) {
            repository.setTemplateEnabled(notificationTemplate, isEnabled)
            return EitherFactory.toRight(true)
        } else {
            return EitherFactory.toLeft(Failure.MissingData)
        }
    }

    fun setTemplate(
        notificationTemplate: NotificationTemplate,
        enabled: Boolean
    ): ChangeNotificationStateUseCase {
        this.template = notificationTemplate
        this.enabled = enabled
        return this
    }
}

/*
 * Applies an enabled flag to a template via updateTemplate. It returns Right(Triple(enabled,
 * template.id, template.resourceId)), so the caller learns which template changed and its new
 * state.
 */
package app.notifications4

import app.failure.Failure
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.NotificationTemplate

class UpdateNotificationTemplateUseCase(
    private val repository: NotificationRepository,
) : UseCase<Triple<Boolean, Long, Long>>() {

    private var enabled: Boolean? = null
    private var template: NotificationTemplate? = null

    override suspend fun invokeUseCase(): Either<Failure, Triple<Boolean, Long, Long>> {
        // Without a prior setTemplate call, this throws NullPointerException before the repository
        // call. For example, setTemplate(t, false) with id 5 and resourceId 9 yields Triple(false,
        // 5, 9).
        repository.updateTemplate(template!!, enabled!!)
        val isEnabled = enabled!!
        return EitherFactory.toRight(Triple(isEnabled, template!!.id, template!!.resourceId))
    }

    fun setTemplate(
        notificationTemplate: NotificationTemplate,
        enabled: Boolean
    ): UpdateNotificationTemplateUseCase {
        this.enabled = enabled
        this.template = notificationTemplate
        return this
    }
}

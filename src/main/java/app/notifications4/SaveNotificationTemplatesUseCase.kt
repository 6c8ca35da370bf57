/*
 * Hands the templates given to setTemplates to the repository, choosing the call by count. An
 * empty list skips the repository, exactly one template goes to deleteTemplate, and two or more go
 * to saveTemplates together. A successful run returns Right(true).
 */
package app.notifications4

import app.failure.Failure
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.NotificationTemplate

class SaveNotificationTemplatesUseCase(
    private val repository: NotificationRepository
) : UseCase<Boolean>() {

    /**
     * This list is owned by the use case. setTemplates clears and refills it, so each call
     * replaces the previous set rather than appending to it.
     */
    private val templates = arrayListOf<NotificationTemplate>()

    override suspend fun invokeUseCase(): Either<Failure, Boolean> {
        if (templates.isNotEmpty()) {
            if (templates.size == 1) {
                repository.deleteTemplate(templates.first())
            } else {
                repository.saveTemplates(templates)
            }
        }
        return EitherFactory.toRight(true)
    }

    fun setTemplates(templates: List<NotificationTemplate>): SaveNotificationTemplatesUseCase {
        this.templates.clear()
        this.templates.addAll(templates)
        return this
    }
}

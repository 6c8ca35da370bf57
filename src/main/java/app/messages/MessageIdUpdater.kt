/*
 * Posts a message id to the repository with the session's current group id and auth token.
 * setMessageId must be called first, because without an id the run returns a MissingValue failure.
 */
package app.messages

import app.failure.Failure
import app.gateway.AppSession
import app.gateway.UserMessageRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class MessageIdUpdater(private val mSession: AppSession, private val messagesRepository: UserMessageRepository) : UseCase<Unit>() {

    private var messageId: Int? = null

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        val id = messageId ?: return EitherFactory.toLeft(Failure.MissingValue)
        messagesRepository.postUserMessage(id, mSession.getCurrentGroupId(), mSession.getAuthToken())
        // Right(Unit) is returned once postUserMessage returns, and it carries no data. The id
        // stays set for later runs.
        return EitherFactory.toRight(Unit)
    }

    fun setMessageId(id: Int): MessageIdUpdater {
        this.messageId = id
        return this
    }
}

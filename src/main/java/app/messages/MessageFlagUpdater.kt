/*
 * Fetches user messages by passing a flag, the session's current group id and its auth token to
 * getUserMessages. setMessageFlag must be called before a run; until then the run returns a
 * MissingValue failure.
 */
package app.messages

import app.failure.Failure
import app.gateway.AppSession
import app.gateway.UserMessageRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.UserMessage

class MessageFlagUpdater(private val mSession: AppSession, private val messagesRepository: UserMessageRepository) : UseCase<List<UserMessage>>() {

    private var messageFlag: Boolean? = null

    override suspend fun invokeUseCase(): Either<Failure, List<UserMessage>> {
         // The flag stays set after a run, so later runs reuse it until it is set again.
         val flag = messageFlag ?: return EitherFactory.toLeft(Failure.MissingValue)
        return EitherFactory.toRight(messagesRepository.getUserMessages(flag,
                mSession.getCurrentGroupId(), mSession.getAuthToken()))
    }

    fun setMessageFlag(isOpened: Boolean): MessageFlagUpdater {
        this.messageFlag = isOpened
        return this
    }
}

/*
 * Keeps the state of the user message screens in a StateFlow and changes it only in response to
 * UserMessageUiEvent values. Load sets loading, subscribes once each to message update and removal
 * events, and fetches the list. Each successful fetch sorts the list newest first and then
 * requests server time. Both fetch callbacks clear loading, so loading turns false before server
 * time arrives. ShowMessage selects a message and marks it read. The event subscriptions stay
 * active until UnsubscribeAll is sent.
 */
package app.userMessage

import androidx.lifecycle.ViewModel
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.UserMessage
import app.messages.MessageFlagUpdater
import app.messages.MessageIdUpdater
import app.usecase2.SessionStateTask
import app.event.EventSubscriber
import app.event.EventType
import app.usecase.Either
import app.failure.Failure
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.Comparator

class UserMessageViewModel(
    private var loadUserMessages: MessageFlagUpdater,
    private var loadServerTime: SessionStateTask,
    private var markUserMessageAsRead: MessageIdUpdater,
    private val eventSubscriber: EventSubscriber
): ViewModel() {

    /**
     * Every change copies the current value, so fields not named in copy keep their values.
     */
    private val stateFlow = MutableStateFlow(UserMessageUiState())
    /**
     * Handles returned by subscribe; null means not subscribed, which keeps repeated Load events
     * from subscribing twice.
     */
    private var updatesSubscription: String? = null
    private var removalSubscription: String? = null

    val uiState = stateFlow.asStateFlow()

    fun onEvent(uiEvent: UserMessageUiEvent) {
        when(uiEvent) {
            UserMessageUiEvent.Load -> setLoading()
            is UserMessageUiEvent.ShowMessage -> showMessage(uiEvent.userMessage)
            UserMessageUiEvent.UnsubscribeAll -> unsubscribeAll()
        }
    }

    private fun showMessage(userMessage: UserMessage) {
        stateFlow.value = stateFlow.value.copy(
            userMessageToRead = userMessage
        )
        // Messages with a null id are shown but never marked read.
        userMessage.messageId?.let { messageId ->
            markUserMessageAsRead.setMessageId(messageId).execute(::onMarkedAsRead)
        }
    }

    /**
     * The result is ignored, so a failed mark leaves the state untouched.
     */
    private fun onMarkedAsRead(result: Either<Failure, Unit>) {}

    private fun subscribeToUpdates() {
        if (updatesSubscription == null) {
            updatesSubscription = eventSubscriber.subscribe(EventType.CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS) {
                reloadOnUpdate()
            }
        }
    }

    private fun reloadOnUpdate() = loadMessages()

    private fun subscribeToRemovals() {
        if (removalSubscription == null) {
            removalSubscription = eventSubscriber.subscribe(EventType.CMS_MESSAGES_REMOVED) {
                reloadOnRemoval()
            }
        }
    }

    private fun reloadOnRemoval() = loadMessages()

    private fun unsubscribeUpdates() {
        // The handle is reset to null so that a later Load subscribes again.
        updatesSubscription?.let {
            eventSubscriber.unsubscribe(it)
            updatesSubscription = null
        }
    }

    private fun unsubscribeRemovals() {
        removalSubscription?.let {
            eventSubscriber.unsubscribe(it)
            removalSubscription = null
        }
    }

    private fun unsubscribeAll() {
        unsubscribeUpdates()
        unsubscribeRemovals()
    }

    private fun setLoading() {
        stateFlow.value = stateFlow.value.copy(
            loading = true
        )
        subscribeToUpdates()
        subscribeToRemovals()
        loadMessages()
    }

    private fun loadServerTime() = loadServerTime.execute(::onServerTimeResource)

    /**
     * The success value arrives as Any and is cast; a value that is not a ServerTime throws
     * ClassCastException.
     */
    private fun onServerTimeResource(resource: Either<Failure, Any>) {
        resource.fold(
            ::onServerTimeError
        ) { onServerTimeLoaded(it as ServerTime) }
    }

    private fun onServerTimeError(error: Failure) {
        stateFlow.value = stateFlow.value.copy(
            loading = false
        )
    }

    private fun onServerTimeLoaded(serverTime: ServerTime) {
        stateFlow.value = stateFlow.value.copy(
            loading = false,
            serverTime = serverTime
        )
    }

    /**
     * Reloads triggered by events also come here, without setting loading to true first.
     */
    private fun loadMessages() = loadUserMessages.setMessageFlag(false).execute(::onMessagesResource)

    private fun onMessagesResource(resources: Either<Failure, List<UserMessage>>) {
        resources.fold(
            ::onMessagesError,
            ::onMessagesLoaded
        )
    }

    private fun onMessagesError(error: Failure) {
        stateFlow.value = stateFlow.value.copy(
            loading = false
        )
    }

    /**
     * The list is sorted by ascending time and then reversed, so times 5, 9, 7 sort to 5, 7, 9 and
     * become 9, 7, 5. compareValues ranks null first, so messages without a time end up last.
     */
    private fun onMessagesLoaded(userMessages: List<UserMessage>) {
        stateFlow.value = stateFlow.value.copy(
            loading = false,
            userMessages = userMessages.sortedWith(UserMessageComparator()).reversed()
        )
        loadServerTime()
    }

    class UserMessageComparator : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            return compareValues((o1 as UserMessage).time, (o2 as UserMessage).time)
        }
    }

}

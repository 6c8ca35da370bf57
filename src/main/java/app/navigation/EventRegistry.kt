package app.navigation

import app.event.EventSubscriber
import app.event.EventType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Keeps at most one subscription id per event type. The bus tells its events on a background
 * thread; the presenter's listeners run on the main thread, in its scope.
 */
open class EventRegistry<V : MvpView>(private val eventSubscriber: EventSubscriber) : MvpBasePresenter<V>() {

    protected val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val pendingUnsubscribers = mutableMapOf<EventType, String>()

    var onSessionRestored: () -> Unit = {}

    override fun attachView(view: V) {
        super.attachView(view)
        // The lambda reads onSessionRestored when the event arrives, so later reassignment takes
        // effect.
        if (pendingUnsubscribers[EventType.SESSION_RESTORED] == null) {
            pendingUnsubscribers[EventType.SESSION_RESTORED] =
                eventSubscriber.subscribe(EventType.SESSION_RESTORED) { scope.launch { onSessionRestored() } }
        }
    }

    /** Runs the action on the attached view; does nothing when no view is attached. */
    fun withView(action: V.(V) -> Unit) {
        ifViewAttached { v -> v.action(v) }
    }

    fun runOnView(action: V.(V) -> Unit) = withView(action)

    fun runIfNotPending(event: EventType, onEvent: () -> Unit) {
        // Runs only when no subscription for that event is held.
        if (pendingUnsubscribers[event] == null) onEvent()
    }

    fun subscribeOnce(event: EventType, onEvent: () -> Unit) {
        if (pendingUnsubscribers[event] == null) {
            pendingUnsubscribers[event] = eventSubscriber.subscribe(event) { scope.launch { onEvent() } }
        }
    }

    fun unsubscribe(event: EventType) {
        pendingUnsubscribers[event]?.let {
            eventSubscriber.unsubscribe(it)
            // Removing the entry lets subscribeOnce subscribe again.
            pendingUnsubscribers.remove(event)
        }
    }

    fun unsubscribeAll() {
        pendingUnsubscribers.values.forEach { eventSubscriber.unsubscribe(it) }
        pendingUnsubscribers.clear()
    }

    override fun detachView() {
        super.detachView()
        // This also drops SESSION_RESTORED, so the next attachView subscribes to it again.
        unsubscribeAll()
    }

    override fun destroy() {
        super.destroy()
        scope.cancel()
    }
}

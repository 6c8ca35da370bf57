/*
 * An in-process event bus built on a single shared flow that is shared by all subscribers.
 * Publishing launches a coroutine that emits the event. Each subscription launches its own
 * long-lived collector, which calls the listener only for matching events. Each subscription's job
 * is stored under a random id so that it can be cancelled later. Emits and listeners run on
 * Dispatchers.Default, so listener code runs off the caller's thread.
 */
package app.event

import java.util.UUID
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

internal class EventManager : EventPublisher, EventSubscriber {
    // Enables diagnostic logging
    private var debugLogging = false
    /**
     * Debug messages go to the JVM's global logger.
     */
    private val logger: Logger = Logger.getGlobal()
    /**
     * No replay, so an event sent while nobody is collecting is lost.
     */
    private val eventChannel =  MutableSharedFlow<EventType>()
    /**
     * Maps each subscription id to the flow built for it and the job that collects events for that
     * listener.
     */
    private val subscriptions = mutableMapOf<String, Pair<Flow<EventType>, Job>>()

    override fun notify(event: EventType) {
        if (debugLogging) logger.info("EventManager: notify event = $event")
        // Returns before delivery, and each call gets its own coroutine, so two quick calls may
        // reach listeners out of order.
        scope.launch {
            eventChannel.resetReplayCache()
            eventChannel.emit(event)
            if (debugLogging) logger.info("EventManager: send event = $event")
        }
    }

    override fun unsubscribe(subscriberId: String) {
        if (debugLogging) logger.info("EventManager: start unsubscribe. id = $subscriberId")
        if (subscriptions.containsKey(subscriberId)) {
            // An unknown id or a second unsubscribe does nothing, and cancelling the job stops
            // further listener calls.
            subscriptions.remove(subscriberId)!!.second.cancel()
        }
    }

    /**
     * SupervisorJob means a listener that throws ends only its own collector, not the scope or
     * other subscriptions.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun listen(event: EventType, listener: () -> Unit): String {
        if (debugLogging) logger.info("EventManager: subscribe to event = $event")
        val listenResult = listenChannel(event, listener)
        // Registering the same listener twice yields two ids and two calls per event.
        val id = UUID.randomUUID().toString()
        if (debugLogging) logger.info("EventManager: create id = $id")
        subscriptions[id] = listenResult
        return id
    }

    /**
     * Metod to listening specific event type
     */
    private fun listenChannel(value: EventType, listener: () -> Unit): Pair<Flow<EventType>, Job> {
        val flow = FilteredFlow(eventChannel, value)
        // The collector starts asynchronously, so an event notified right after listen returns can
        // be missed.
        val job = scope.launch {
            if (debugLogging) logger.info("EventManager: start listenChannel start Event:${value.name}")
            eventChannel.collect(
                ListenerCollector(value, listener)
            )
        }
        return Pair(flow, job)
    }
    private class FilteredFlow(
        private val upstream: Flow<EventType>,
        private val event: EventType,
    ) : Flow<EventType> {
        override suspend fun collect(collector: FlowCollector<EventType>) {
            upstream.collect(
                FilteredCollector(
                    downstream = collector,
                    event = event
                )
            )
        }

        private class FilteredCollector(
            private val downstream: FlowCollector<EventType>,
            private val event: EventType,
        ) : FlowCollector<EventType> {
            override suspend fun emit(value: EventType) {
                // Events are compared by equality, so only the exact requested type passes.
                if (value == event) {
                    downstream.emit(value)
                }
            }
        }
    }
    private class ListenerCollector(
        private val event: EventType,
        private val listener: () -> Unit,
    ) : FlowCollector<EventType> {
        override suspend fun emit(value: EventType) {
            if (value == event) {
                listener()
            }
        }
    }
}

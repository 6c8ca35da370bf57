/*
 * Exposes one shared event manager through separate publisher and subscriber views.
 */
package app.event

class EventHub {
    private val eventManager = EventManager()
    val publisher: EventPublisher get() = eventManager
    val subscriber: EventSubscriber get() = eventManager
}

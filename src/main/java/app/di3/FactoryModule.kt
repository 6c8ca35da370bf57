package app.di3

import app.event.EventHub
import app.event.EventPublisher
import app.event.EventSubscriber

/**
 * The publisher and the subscriber are both taken from the hub passed in. Each
 * provideEventHub call creates a separate hub.
 */
class FactoryModule() {

    fun provideEventHub(): EventHub {
        return EventHub()
    }

    fun provideEventPublisher(factory: EventHub): EventPublisher {
        return factory.publisher
    }

    fun provideEventSubscriber(factory: EventHub): EventSubscriber {
        return factory.subscriber
    }
}
